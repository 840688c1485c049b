package testing;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import com.lanvadex.means.ConfigKeys;
import com.lanvadex.means.ResourceHelper;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A test config: the shipped zsmultil.properties with the keys in {@link #changes} set otherwise
 * and those in {@link #removed} left out, as a game that ships other values would have it. Use with
 * {@code @Config(instrumentedPackages = "com.lanvadex.means", shadows = TestConfig.class)}.
 */
@Implements(ResourceHelper.class)
public class TestConfig {
    public static final Properties changes = new Properties();
    /** Keys the game's file leaves out. */
    public static final Set<String> removed = new HashSet<String>();

    @Implementation
    public static Properties loadProperties(Context context, String fileName) {
        Properties properties = reflector(Shipped.class).loadProperties(context, fileName);
        if (ConfigKeys.CONFIG_FILE.equals(fileName)) {
            properties.putAll(changes);
            properties.keySet().removeAll(removed);
        }
        return properties;
    }

    @ForType(ResourceHelper.class)
    interface Shipped {
        @Static
        @Direct
        Properties loadProperties(Context context, String fileName);
    }
}
