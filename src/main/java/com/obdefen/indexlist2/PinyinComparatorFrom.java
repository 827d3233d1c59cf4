/*
 * Orders Country objects by comparing their sort-letter values with compareTo, so that country
 * lists can be sorted.
 */
package com.obdefen.indexlist2;

import com.obdefen.db.data.Country;

import java.util.Comparator;

public class PinyinComparatorFrom implements Comparator<Country> {
    @Override
    public int compare(Country o1, Country o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
