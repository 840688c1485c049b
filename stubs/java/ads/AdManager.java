/*
 * Stand-in for the game's video-ad service (not part of this project). No ad is ever available,
 * so each request reports the video as not watched (0) back to the game.
 */
package ads;

import calls.JsSdkBridge;

public class AdManager {

    public static void showVideoAd(boolean isVertical) {
        System.out.println("AdManager: no video ad available");
        JsSdkBridge.callVideoResult(0);
    }
}
