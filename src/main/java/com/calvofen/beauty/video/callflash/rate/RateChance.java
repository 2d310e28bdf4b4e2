package com.calvofen.beauty.video.callflash.rate;

import java.util.Random;

public class RateChance {
    public static boolean isNumeric(String str) {
        return str != null && str.matches("^\\d+$");
    }

    /**
     * Chance is chance/outOf, e.g. 100 and "30" hits on 30% of calls. Null or non-digit text never
     * hits.
     */
    public static Boolean isChanceHit(int outOf, String chance) {

        if (isNumeric(chance)) {
            Random random = new Random();
            int rand = random.nextInt(outOf) + 1;
            int val = Integer.parseInt(chance);
            return rand <= val;
        } else {
            return false;
        }
    }
}
