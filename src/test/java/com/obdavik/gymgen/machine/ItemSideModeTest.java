package com.obdavik.gymgen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ItemSideModeTest {
    @Test
    void cyclesThroughEveryModeAndFallsBackToNoneOutsideTheTwoBitRange() {
        assertEquals(ItemSideMode.INPUT, ItemSideMode.NONE.next());
        assertEquals(ItemSideMode.NONE, ItemSideMode.BOTH.next());
        assertEquals(ItemSideMode.OUTPUT, ItemSideMode.fromId(2));
        assertEquals(ItemSideMode.NONE, ItemSideMode.fromId(4));
        assertEquals(ItemSideMode.NONE, ItemSideMode.fromId(-1));
    }
}
