package cn.m4399.operate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The prepaid card channels: the card types of the multi-card page, and the single cards.
 */
public class CardTypeIds {
    /**
     * The same ids as primaryIds, as an array in a fixed order.
     */
    public static final int[] CARD_TYPES = {161, 162, 163};

    public static final Set<Integer> primaryIds = new HashSet<>(Arrays.asList(161, 162, 163));

    public static final Set<Integer> secondaryIds = new HashSet<>(Arrays.asList(160, 222));
}
