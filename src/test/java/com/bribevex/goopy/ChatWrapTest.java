package com.bribevex.goopy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChatWrapTest {

    private static final ChatWrap.Metrics TEN = unit -> 10;

    @Test
    void aWordWiderThanALineFillsTheLineBeforeBreaking() {
        assertEquals(List.of("aaaa bbbbb", "bbbbbbbbbb"), ChatWrap.wrap("aaaa bbbbbbbbbbbbbbb", TEN, 100, 100));
        // a word that fits a fresh line moves to it whole, and styles carry over
        assertEquals(List.of("<col=ff0000>aaaa", "<col=ff0000>bbbbbbbb"),
                ChatWrap.wrap("<col=ff0000>aaaa bbbbbbbb", TEN, 100, 100));
    }
}
