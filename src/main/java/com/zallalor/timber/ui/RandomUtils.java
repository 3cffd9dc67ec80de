package com.zallalor.timber.ui;

import java.util.Random;

public class RandomUtils {

    private static final Random random = new Random();

    /**
     * True with the given chance in percent, rolled anew on every call.
     */
    public static boolean rollPercent(int percent) {
        return random.nextInt(100) < percent;
    }
}
