// Stand-in for MPAndroidChart (not served by the registry here): keeps the data it is given, draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Keeps one line, bar and candle data each; its data sets are theirs together. */
public class CombinedData extends ChartData<BaseDataSet<? extends Entry>> {

    private LineData lineData;
    private BarData barData;
    private CandleData candleData;

    public CombinedData() {
        super(new ArrayList<BaseDataSet<? extends Entry>>());
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public void setData(CandleData data) {
        candleData = data;
    }

    @Override
    List<BaseDataSet<? extends Entry>> dataSets() {
        List<BaseDataSet<? extends Entry>> all = new ArrayList<>();
        for (ChartData<?> data : new ChartData<?>[]{lineData, barData, candleData}) {
            if (data != null) {
                all.addAll(data.dataSets());
            }
        }
        return all;
    }
}
