/*
 * Standalone helpers: a base 64 encoder with standard and URL-safe alphabets, a bounded object
 * pool driven by a Factory, a fixed-position date formatter, and a pause-and-stop gate for worker
 * threads. The pieces do not depend on each other. EvenSimplerDateFormat keeps one calendar per
 * thread, and Cache locks only its list while calling the factory outside the lock. ThreadControl
 * starts paused, so a worker's first sleep blocks until unpause or stop.
 */
package com.bradanor.webapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * General utility classes.
 */
public class Util {
    /**
     * Filled by the static block: indexes 0-25 hold A-Z, 26-51 hold a-z, 52-61 hold digits, then +
     * and /. The URL-safe copy differs only at 62 and 63.
     */
    private static final char[] ALPHABET = new char[64];
    private static final char[] URL_SAFE_ALPHABET;

    static {
        int index = 0;
        for (char c='A'; c<='Z'; c++)
            ALPHABET[index++] = c;
        for (char c='a'; c<='z'; c++)
            ALPHABET[index++] = c;
        for (char c='0'; c<='9'; c++)
            ALPHABET[index++] = c;
        ALPHABET[62] = '+';
        ALPHABET[63] = '/';

        URL_SAFE_ALPHABET = Arrays.copyOf(ALPHABET, 64);
        URL_SAFE_ALPHABET[62] = '-';
        URL_SAFE_ALPHABET[63] = '_';
    }

    /**
     * Encode the input data producing base 64 characters, without padding.
     *
     * @return A char array containing the base 64 encoded data.
     */
    private static char[] encodeBytes(
        byte[]  data,
        int     len,
        char[] alphabet)
    {
        // Four chars per three input bytes, rounded up: len 1 gives 2, len 2 gives 3, len 4 gives
        // 6, and len 0 gives an empty array.
        int     dataLength = (len * 4 + 2) / 3;   // length without padding
        char[]  out = new char[dataLength];

        len = 0 + len;

        int outIndex = 0;
        // Each pass splits three bytes into four 6-bit indexes, reading missing tail bytes as 0.
        // The bound checks below drop the third and fourth chars once the output is full, so a
        // 1-byte tail yields two chars and a 2-byte tail yields three.
        for (int i = 0; i < len; i += 3)
        {
            int d0 = data[i + 0] & 0xff;
            int d1 = ((i + 1 < len)) ? (data[i + 1] & 0xff) : 0;
            int d2 = ((i + 2 < len)) ? (data[i + 2] & 0xff) : 0;

            // For example, the single byte 0xFF gives d0=255, y0=63 and y1=(3<<4)=48, which become
            // the two output chars.
            int y0 = d0 >>> 2;
            int y1 = (d0 & 0x3) << 4 | (d1 >>> 4);
            int y2 = (d1 & 0xF) << 2 | (d2 >>> 6);
            int y3 = (d2 & 0x3F);

            out[outIndex++] = alphabet[y0];
            out[outIndex++] = alphabet[y1];
            if (outIndex < out.length) {
                out[outIndex++] = alphabet[y2];
                if (outIndex < out.length)
                    out[outIndex++] = alphabet[y3];
            }
        }

        return out;
    }

    /**
     * Encode the byte data to base 64 string.
     * 
     * @param urlSafe if true, use the URL-safe alphabet and URL-encoded padding
     * @return base 64 encoded string
     */
    public static String base64encode(byte[] data, boolean urlSafe) {
        // Pads the result to a multiple of four chars. In URL-safe mode each = is written
        // percent-encoded as %3D. For example, two bytes encode to three chars and gain one pad;
        // empty input returns an empty string.
        String s;
        if (urlSafe) {
            s = String.valueOf(encodeBytes(data, data.length, URL_SAFE_ALPHABET));
            switch (s.length() % 4) {
            case 0:
                break;
            case 1:
                s += "%3D%3D%3D";
                break;
            case 2:
                s += "%3D%3D";
                break;
            case 3:
                s += "%3D";
                break;
            }
        } else {
            s = String.valueOf(encodeBytes(data, data.length, ALPHABET));
            switch (s.length() % 4) {
            case 0:
                break;
            case 1:
                s += "===";
                break;
            case 2:
                s += "==";
                break;
            case 3:
                s += "=";
                break;
            }
        }
        return s;
    }

    /**
     * create supplies a fresh object when the pool is empty; recycle receives each object the pool
     * evicts, drops after flush, or drains.
     */
    public interface Factory<U> {
        public U create();

        public void recycle(U c);
    }

    /**
     * Bounded LIFO pool: get reuses the object most recently put back, and put keeps at most
     * capacity objects. After flush, nothing more is pooled and every object put back goes
     * straight to recycle.
     */
    public static class Cache<U> {
        final LinkedList<U> pool = new LinkedList<U>();
        final Factory<U> factory;
        final int capacity;
        boolean flushed = false;

        public Cache(int capacity, Factory<U> factory) {
            this.capacity = capacity;
            this.factory = factory;
        }

        private synchronized U pollPooled() {
            return pool.isEmpty() ? null : pool.removeFirst();
        }

        /**
         * Returns the object the caller must recycle, or null. With capacity 2 and two objects
         * pooled, a third put goes to the front and the oldest is returned from the back. With
         * capacity 0, the object just added comes straight back.
         */
        private synchronized U offerPooled(U u) {
            if (flushed)
                return u;
            pool.addFirst(u);
            return (pool.size() > capacity) ? pool.removeLast() : null;
        }

        /**
         * The lock covers only the list access, so factory.create runs unlocked.
         */
        public U get() {
            U u = pollPooled();
            return (u != null) ? u : factory.create();
        }

        /**
         * Recycling runs outside the lock, so a slow recycle does not hold up other threads using
         * the pool.
         */
        public void put(U u) {
            u = offerPooled(u);
            if (u != null)
                factory.recycle(u);
        }

        /**
         * Drains one object per locked poll and recycles each one outside the lock.
         */
        public void flush() {
            flushed = true;
            U u;
            while ((u = pollPooled()) != null)
                factory.recycle(u);
        }
    }

    /**
     * Formatter for patterns whose fields sit at fixed character offsets. The constructor records
     * where each token appears, parse reads those slices as integers, and format overwrites them
     * in a copy of the pattern.
     */
    public static class EvenSimplerDateFormat {
        /**
         * Indexed by token length, so a 2-char field prints zero-padded to two digits and a 4-char
         * field to four.
         */
        private static final String[] PAD_FORMATS = new String[] { "%1$d",
                "%1$d", "%1$02d", "%1$03d", "%1$04d" };

        private static final class FieldSpec {
            public int offset;
            public int length;
            public int calendarField;
            public int adjustment;

            public FieldSpec(int offset, int length, int calendarField,
                    int adjustment) {
                this.offset = offset;
                this.length = length;
                this.calendarField = calendarField;
                this.adjustment = adjustment;
            }
        }

        private static final class FieldPattern {
            public String token;
            int calendarField;
            int adjustment;

            /**
             * A token given without a field is MM: calendar field 2 (MONTH) with adjustment 1,
             * because Calendar months start at 0 while the text starts at 1.
             */
            public FieldPattern(String token) {
                this.token = token;
                this.calendarField = 2;
                this.adjustment = 1;
            }

            public FieldPattern(String token, int calendarField) {
                this.token = token;
                this.calendarField = calendarField;
                this.adjustment = 0;
            }
        }

        /**
         * Field numbers are Calendar constants: 1 YEAR, 5 DAY_OF_MONTH, 11 HOUR_OF_DAY, 12 MINUTE,
         * 13 SECOND. Only the first occurrence of each token in a pattern is used.
         */
        private static final FieldPattern[] FIELD_PATTERNS = new FieldPattern[] {
                new FieldPattern("yyyy", 1), new FieldPattern("MM"),
                new FieldPattern("DD", 5), new FieldPattern("HH", 11),
                new FieldPattern("mm", 12), new FieldPattern("ss", 13) };

        private final String pattern;
        private final TimeZone timeZone;
        private final ArrayList<FieldSpec> fieldSpecs;
        /**
         * Each thread gets its own GregorianCalendar in this format's zone, so parse and format
         * calls on a shared instance do not share calendar state across threads.
         */
        private final CalendarThreadLocal calendarHolder = new CalendarThreadLocal();

        /**
         * Raw ThreadLocal, so every get() result is cast to GregorianCalendar.
         */
        private final class CalendarThreadLocal extends ThreadLocal {
            @Override
            public final Object initialValue() {
                return new GregorianCalendar(timeZone);
            }
        }

        public static class DateParseException extends Exception {
            private static final long serialVersionUID = 1L;

            private static String buildMessage(String text, int offset) {
                return String.format(
                        "parse failed: %1$s at offset %2$d", text, offset);
            }

            public DateParseException(String text, int offset, Throwable cause) {
                super(buildMessage(text, offset), cause);
            }

            public DateParseException(String text, int offset) {
                super(buildMessage(text, offset));
            }
        }

        /**
         * For yyyy-MM-DD HH:mm this records yyyy at 0, MM at 5, DD at 8, HH at 11 and mm at 14; ss
         * is not found and so is not recorded.
         */
        public EvenSimplerDateFormat(String pattern, TimeZone timeZone) {
            this.pattern = pattern;
            this.timeZone = timeZone;
            this.fieldSpecs = new ArrayList<Util.EvenSimplerDateFormat.FieldSpec>();
            for (FieldPattern fp : FIELD_PATTERNS) {
                int offset = pattern.indexOf(fp.token);
                if (offset != -1) {
                    fieldSpecs.add(new FieldSpec(offset, fp.token.length(),
                            fp.calendarField, fp.adjustment));
                }
            }
        }

        /**
         * Fields are read at offset plus their pattern position, so a stamp placed later in a
         * string can be parsed, as DateTimeRange does for its end. Because clear() runs first,
         * fields the pattern lacks stay at their cleared values; seconds are 0 for a minute
         * pattern, for example.
         */
        public Date parse(String text, int offset) throws DateParseException {
            int i = 0;
            try {
                GregorianCalendar calendar = (GregorianCalendar) calendarHolder
                        .get();
                calendar.clear();

                for (FieldSpec fs : fieldSpecs) {
                    // i holds the start of the field being read, so a failure reports where it
                    // happened.
                    i = offset + fs.offset;
                    int value;
                    // For example, month text 07 becomes 6. The calendar is lenient by default, so
                    // an out-of-range value such as month 13 rolls over into the next year instead
                    // of failing.
                    value = Integer.parseInt(
                                text.substring(i, i + fs.length)) - fs.adjustment;
                    calendar.set(fs.calendarField, value);
                }
                return calendar.getTime();
            } catch (NumberFormatException exc) {
                throw new DateParseException(text, i);
            } catch (StringIndexOutOfBoundsException exc) {
                throw new DateParseException(text, i);
            }
        }

        public Date parse(String text) throws DateParseException {
            return parse(text, 0);
        }

        /**
         * Sets the calling thread's calendar to the date on each call. A value longer than its
         * token is cut to the token's length from the left, so a five-digit year keeps its first
         * four digits.
         */
        public String format(Date date) {
            StringBuilder buffer = new StringBuilder(pattern);
            GregorianCalendar c = (GregorianCalendar) calendarHolder.get();
            c.setTime(date);
            for (FieldSpec fs : fieldSpecs) {
                String value = String.format(PAD_FORMATS[fs.length],
                                c.get(fs.calendarField) + fs.adjustment);
                if (value.length() != fs.length)
                    value = value.substring(0, fs.length);
                buffer.replace(fs.offset, fs.offset + fs.length, value);
            }
            return buffer.toString();
        }
    }

    /**
     * Gate for a worker loop: the worker calls sleep between steps, while other threads call
     * pause, unpause and stop. It starts paused, and every change to the flags happens under the
     * object's monitor.
     */
    public static class ThreadControl {
        boolean stopped = false;
        boolean paused = true;

        /**
         * This will sleep and then wait on pauses. It will return true if it
         * wasn't passed stop() and succeeded sleeping.
         */
        public synchronized boolean sleep(int ms) {
            if (stopped)
                return false;
            try {
                // stop or unpause can notify and end this wait early, so the delay lasts at most
                // ms, not exactly ms.
                if (ms != 0)
                    wait(ms);

                // The loop rechecks both flags after every wakeup, so leaving it needs an unpause
                // or a stop.
                while (paused && !stopped)
                    wait();

                return !stopped;
            } catch (InterruptedException iexc) {
                // An interrupt is reported as false, the same as a stop.
                return false;
            }
        }

        public synchronized void stop() {
            stopped = true;
            notifyAll();
        }

        /**
         * No notify is needed: pausing wakes nobody, and sleep picks up the new flag on its next
         * check.
         */
        public synchronized void pause() {
            paused = true;
        }

        public synchronized void unpause() {
            // Notifies only on an actual change, releasing threads held by the pause loop in
            // sleep.
            if (paused) {
                paused = false;
                notifyAll();
            }
        }

        /**
         * sleep(0) skips the timed wait but still waits out a pause, so while paused this call
         * blocks until unpause or stop before it answers.
         */
        public boolean isStopped() {
            return !sleep(0);
        }
    }
}
