/*
 * Supplies four shared comparators for sorting BrokerTransactionObject lists: three put the
 * largest buy, sell or net value first, and one puts the smallest net value first.
 */
package com.dalriro.jsxpro.utils;

import com.dalriro.jsxpro.object.BrokerTransactionObject;

import java.util.Comparator;

public class BrokerTransactionComparators {

    /**
     * The arguments are swapped in Double.compare, so larger buy values sort first. Double.compare
     * ranks NaN above every number, so NaN values come first here.
     */
    public static final Comparator<BrokerTransactionObject> buyValueComparator = new Comparator<BrokerTransactionObject>() {
        @Override
        public int compare(BrokerTransactionObject o1, BrokerTransactionObject o2) {
            return Double.compare(o2.getBuy_value(), o1.getBuy_value());
        }
    };

    public static final Comparator<BrokerTransactionObject> sellValueComparator = new Comparator<BrokerTransactionObject>() {
        @Override
        public int compare(BrokerTransactionObject o1, BrokerTransactionObject o2) {
            return Double.compare(o2.getSell_value(), o1.getSell_value());
        }
    };

    /**
     * Same descending pattern as the buy and sell comparators: a net of 3 sorts before a net of
     * -5.
     */
    public static final Comparator<BrokerTransactionObject> netValueDescComparator = new Comparator<BrokerTransactionObject>() {
        @Override
        public int compare(BrokerTransactionObject o1, BrokerTransactionObject o2) {
            return Double.compare(o2.getNet_value(), o1.getNet_value());
        }
    };

    /**
     * The arguments are in natural order, so this is the exact reverse of netValueDescComparator:
     * a net of -5 sorts before 3.
     */
    public static final Comparator<BrokerTransactionObject> netValueAscComparator = new Comparator<BrokerTransactionObject>() {
        @Override
        public int compare(BrokerTransactionObject o1, BrokerTransactionObject o2) {
            return Double.compare(o1.getNet_value(), o2.getNet_value());
        }
    };

}
