/*
 * Searches a character sequence for the earliest position, at or after a start index, where any
 * string from a list begins. It returns that position paired with the matched string's length, or
 * null when nothing matches. A one-element list goes to StringUtils.indexOf. Any other list is
 * scanned position by position, trying the strings in list order at each position, so the first
 * listed string that fits wins rather than the longest.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Finds the first occurrence of any of the given strings at or after a start index
 * and yields its index together with the length of the matched string.
 */
public final class AnyOfFinder implements BinaryOperation {
    public final List strings;

    public AnyOfFinder(List list) {
        this.strings = list;
    }

    @Override
    public final Object find(Object text, Object from) {
        CharSequence charSequence = (CharSequence) text;
        int startIndex = (Integer) from;
        // Dereferences text, so a null text fails here with NullPointerException before any search
        // starts.
        charSequence.getClass();
        List strings = this.strings;
        ValuePair finderReference;
        if (strings.size() == 1) {
            int listSize = strings.size();
            if (listSize == 0) {
                throw new NoSuchElementException("List is empty.");
            }

            if (listSize == 1) {
                Object singleString = strings.get(0);
                String needle = (String) singleString;
                // 4 is the defaults mask: the ignoreCase argument takes its default
                int index = StringUtils.indexOf(charSequence, needle, startIndex, 4);
                if (index >= 0) {
                    Integer indexRef = index;
                    finderReference = new ValuePair(indexRef, needle);
                } else {
                    finderReference = null;
                }
            } else {
                Failures.illegalArgument("List has more than one element.");
                return null;
            }
        } else {
            // A negative start is clamped to 0. startIndex is then reused to hold the range's last
            // value, which is the final position tried.
            int start = startIndex < 0 ? 0 : startIndex;
            IntStepRange range = new IntStepRange(start, charSequence.length(), 1);
            startIndex = range.last;
            String bestHit;
            if (charSequence instanceof String) {
                // When the clamped start lies past that last position, no position is tried and
                // the result is null.
                if (start <= startIndex) {
                    boolean bRet = false;
                    while (true) {
                        Iterator iterator = strings.iterator();
                        // Tries each string at the current position. bestHit stays null when none
                        // fits, which also covers an empty list, so every position fails.
                        while (true) {
                            if (!iterator.hasNext()) {
                                bestHit = null;
                                break;
                            }
                            bestHit = (String) iterator.next();
                            String candidate = bestHit;
                            // regionMatches compares the whole candidate with the text at start
                            // and returns false if the candidate would run past the end. Example:
                            // strings ["ab", "abc"], text "xabc", from 0: position 0 fails, at 1
                            // "ab" fits first, giving (1, 2).
                            if (candidate.regionMatches(0, (String) charSequence, start, candidate.length())) {
                                break;
                            }
                        }
                        if (bestHit != null) {
                            bRet = true;
                            break;
                        }
                        if (start == startIndex) {
                            bRet = false;
                            break;
                        }
                        start += 1;
                    }
                    if (bRet) {
                        Integer indexRef = start;
                        finderReference = new ValuePair(indexRef, bestHit);
                    } else {
                        finderReference = null;
                    }
                } else {
                    finderReference = null;
                }
            } else if (start <= startIndex) {
                boolean bRet = false;
                while (true) {
                    Iterator iterator = strings.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            bestHit = null;
                            break;
                        }
                        bestHit = (String) iterator.next();
                        String candidate = bestHit;
                        // Non-String sequences go through StringUtils.regionMatchesImpl with the
                        // same arguments plus false, and keep the same scan order as the String
                        // path.
                        if (StringUtils.regionMatchesImpl(candidate, charSequence, start, candidate.length(), false)) {
                            break;
                        }
                    }
                    if (bestHit != null) {
                        bRet = true;
                        break;
                    }
                    if (start == startIndex) {
                        break;
                    }
                    start += 1;
                }
                if (bRet) {
                    Integer indexRef = start;
                    finderReference = new ValuePair(indexRef, bestHit);
                } else {
                    finderReference = null;
                }
            } else {
                finderReference = null;
            }
        }
        if (finderReference != null) {
            // Replaces the matched string with its length, so callers get (index, length).
            return new ValuePair(finderReference.first, ((String) finderReference.second).length());
        } else {
            return null;
        }
    }
}
