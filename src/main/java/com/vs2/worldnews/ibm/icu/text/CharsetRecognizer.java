/*
 * Abstract contract for a named recognizer that turns a CharsetDetector's input into a
 * CharsetMatch; language defaults to null.
 */
package com.vs2.worldnews.ibm.icu.text;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

abstract class CharsetRecognizer {
    abstract String getName();
    public String getLanguage() { return null; }

    abstract CharsetMatch match(CharsetDetector det);
}
