/*
 * Finds half-hour windows whose four-slot sums fall below a threshold and formats them as
 * "start-end" strings. The constructor copies the input one slot to the right into a 49-slot
 * array. getSum and NSMakeRange read from that array, and getStrTime walks it, tracking the
 * current low run in st and range, and turns slot indexes into clock text through gettime.
 */
package com.solrania.platform.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NSRange {

    int[] array = new int[49];
    int[] range = {};

    public NSRange(int[] ar) {
        // The input fills slots 1 onward and slot 0 stays 0; an input longer than 48 values throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(ar, 0, array, 1, ar.length);
    }

    /**
     * Adds slots index through index+3, so index can be at most 45.
     */
    public int getSum(int index) {
        int sum = 0;

        for (int i = 0; i < 4; i++) {
            sum += array[i + index];
        }

        return sum;

    }

    public int[] NSMakeRange(int index, int lenght) {
        int[] temp = new int[lenght];

        for (int i = 0; i < lenght; i++) {
            temp[i] = array[i + index];
        }

        return temp;

    }

    /**
     * Each slot is half an hour: 25 gives "12:30" and 24 gives "12:00"; hours are not zero-padded.
     */
    public String gettime(int index) {
        return index / 2 + ":" + (index % 2 > 0 ? "30" : "00");
    }

    /**
     * Scans i from 11 to 44. A low sum extends the run that starts at st; at i == 40 it closes the
     * run at i+4 and returns. A high sum after a run of at least two low slots emits st to i+2 if
     * i < 40 and the run spans at least two slots. It then jumps three slots ahead (st = i+3, and
     * the loop increment lands i on st). A high sum after a shorter run just moves st to i+1.
     */
    public List<HashMap<String, String>> getStrTime(int average) {
        List<HashMap<String, String>> adapterlist = new ArrayList<HashMap<String, String>>();
        int st = 12;
        for (int i = 11; i < array.length - 4; i++) {

            int sum = getSum(i);
            if (sum < average) {
                range = NSMakeRange(st, i - st + 1);
                if (i == 40) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("time", gettime(st) + "-" + gettime(i + 4));
                    adapterlist.add(map);
                    return adapterlist;
                }
            } else {
                if (range.length > 1) {
                    if (i < 40 && i - st >= 2) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("time", gettime(st) + "-" + gettime(i + 2));

                        adapterlist.add(map);

                    }
                    st = i + 3;
                    i = st - 1;
                    range = NSMakeRange(st, 0);

                } else {
                    st = i + 1;
                    range = NSMakeRange(st, 0);
                }

            }
        }

        return adapterlist;
    }
}
