/*
 * Stand-in for the Cocos2d-x engine's Java-to-JS bridge (not part of this project). There is no
 * script engine: each script is printed and kept, in order, in a list that tests may read.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static int evalString(String script) {
        System.out.println("evalString: " + script);
        scripts.add(script);
        return 0;
    }
}
