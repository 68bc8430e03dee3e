package com.mibeza.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Random;

/**
 * The analysis as MainActivity.get_HeartRateWith_QRS runs it (MainActivity does not compile here yet):
 * lead II sampled every 4 ms into its 2000-sample buffer, the signal length passed as the int argument.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgAnalysisSupportClassTest {

    static final int LENGTH = 1280; // one screen width of samples
    static final int BPM = 75;
    static final int RR = 250 * 60 / BPM; // samples between beats

    /** Lead II of a sinus rhythm (units of 10 uV) with noise, through the lead filter MainActivity applies. */
    static int[] syntheticLead(int[] qrsOnsets) {
        Random random = new Random(7);
        int[] data = new int[2000];
        int old = 0;
        for (int i = 0; i < LENGTH; i++) {
            double v = -20 + 2 * random.nextGaussian();
            for (int beat = -1; beat <= LENGTH / RR + 1; beat++) {
                double t = i - (40 + beat * RR); // samples after the QRS onset
                v += 15 * g(t, -28, 6) - 10 * g(t, 3, 2) + 120 * g(t, 10, 3) - 25 * g(t, 17, 2.5) + 30 * g(t, 75, 14);
            }
            int current = (int) Math.round(v);
            old = UtilClass.lowPass(i == 0 ? current : old, current);
            data[i] = old;
        }
        for (int k = 0; k < qrsOnsets.length; k++) qrsOnsets[k] = 40 + k * RR;
        return data;
    }

    static double g(double t, double centre, double width) {
        return StrictMath.exp(-(t - centre) * (t - centre) / (2 * width * width));
    }

    /** Rising edges (0 to 200) of a block signal. */
    static ArrayList<Integer> risingEdges(int[] blocks) {
        ArrayList<Integer> edges = new ArrayList<>();
        for (int x = 1; x < blocks.length; x++) if (blocks[x - 1] == 0 && blocks[x] == 200) edges.add(x);
        return edges;
    }

    @Test
    public void heartRateAndWavesOfSyntheticEcgComeBack() {
        int[] onsets = new int[LENGTH / RR + 1];
        int[] chart_data = syntheticLead(onsets);
        int sampling_rate = LENGTH;
        EcgAnalysisSupportClass analysis = new EcgAnalysisSupportClass();

        float[] y2 = analysis.highPass_for_QRS(chart_data, sampling_rate);
        float[] y3 = analysis.lowPass_for_QRS(y2, sampling_rate);

        // MainActivity.QRS: in windows of 50 samples, the first rising point above 30% of the peak
        ArrayList<Integer> qrs_start_index = new ArrayList<>(), qrs_end_index = new ArrayList<>();
        double r = 0;
        for (int i = 0; i < sampling_rate; i++) if (y3[i] > r) r = y3[i];
        for (int k = 0; k < sampling_rate; k += 50) {
            int m = Math.min(k + 50, sampling_rate);
            for (int i = k; i < m - 1; i++) {
                if (y3[i + 1] != 0 && y3[i] >= 0.30 * r && (y3[i] / y3[i + 1]) < 1.0F) {
                    qrs_start_index.add(i);
                    k = i;
                    break;
                }
            }
        }
        // get_HeartRateWith_QRS: the QRS ends where the hump falls below a fifth of its start
        for (int start : qrs_start_index) {
            for (int s = start; s < y3.length - 1; s++) {
                if ((float) 5 < (float) (y3[start] / y3[s])) {
                    qrs_end_index.add(s);
                    break;
                }
            }
        }

        // one QRS per beat, its duration (end - start - 10 samples) within the 30..200 ms it counts
        assertEquals(onsets.length, qrs_start_index.size());
        for (int k = 0; k < onsets.length; k++) {
            assertTrue("QRS " + k + " at " + qrs_start_index.get(k), Math.abs(qrs_start_index.get(k) + 10 - onsets[k]) <= 15);
            int qrsMillis = (qrs_end_index.get(k) - qrs_start_index.get(k) - 10) * 4;
            assertTrue("QRS duration " + qrsMillis, qrsMillis > 60 && qrsMillis < 140);
        }
        // heart rate as get_HeartRateWith_QRS computes it from the RR intervals
        int rrSum = 0, rrCount = 0;
        for (int x = 0; x < qrs_start_index.size() - 1; x++) {
            int rrMillis = (qrs_start_index.get(x + 1) - qrs_start_index.get(x)) * 4;
            if (rrMillis > 100 && rrMillis < 3000) { rrSum += rrMillis; rrCount++; }
        }
        assertEquals(BPM, (int) Math.ceil(60D / ((rrSum / rrCount) / 1000.0)));

        float[] y1 = analysis.getIsoElectricAvg(chart_data, sampling_rate);
        float[] y5 = analysis.getIsoElectricMin(y1, sampling_rate);
        float[] y11 = analysis.getIsoElectricFlatSignal(chart_data, y5, sampling_rate);
        analysis.reduceMinFromArray(y11, sampling_rate);
        // the isoelectric line lies at the baseline (-20), not pulled up by R or T
        assertEquals(-20, y5[onsets[2] + 10], 8);

        int[] removed = analysis.Remove_QRS(chart_data, sampling_rate, qrs_start_index, qrs_end_index);
        float[] p_avg = analysis.P_WAVE_Moving_AVG_PT(removed, sampling_rate);
        float[] first = analysis.first_Moving_AVG_PT(removed, sampling_rate);
        float[] second = analysis.second_Moving_AVG_PT(removed, sampling_rate);
        int[] p_blocks = analysis.p_Block_Noise_Removel(analysis.pWave_And_First_Moving_AVG_Compare(p_avg, first, sampling_rate), sampling_rate);
        int[] pt_blocks = analysis.p_t_Block_Noise_Removed(analysis.p_t_Block_With_Noise(first, second, sampling_rate), sampling_rate);

        // after every QRS but the last, a T block starts 5..80 samples after its end (the T rule of
        // get_HeartRateWith_QRS), and before every QRS but the first a P block starts 40..80 samples before its end
        ArrayList<Integer> t_edges = risingEdges(pt_blocks), p_edges = risingEdges(p_blocks);
        for (int k = 0; k < qrs_end_index.size() - 1; k++) {
            int end = qrs_end_index.get(k), nextEnd = qrs_end_index.get(k + 1);
            boolean t = false, p = false;
            for (int x : t_edges) t |= x - end > 5 && x - end < 80;
            for (int x : p_edges) p |= x - nextEnd <= -40 && x - nextEnd > -80;
            assertTrue("T wave after QRS " + k, t);
            assertTrue("P wave before QRS " + (k + 1), p);
        }
    }
}
