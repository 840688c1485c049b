package account.util;

import java.util.Random;

/**
 * 随机字符串，用于生成注册时的默认账号和密码。
 */
public class RandomUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * Exactly length characters from [a-z0-9]; type 0 is the only type used.
     */
    public static String randomString(int length, int type) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
