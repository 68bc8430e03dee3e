package com.mibeza.support;

import java.util.ArrayList;

/**
 * Signal analysis of one ECG lead for MainActivity.get_HeartRateWith_QRS (samples every 4 ms, 250 Hz).
 * The int argument of each method is the signal length: the samples taken so far; the arrays returned
 * have that length.
 * - QRS: a moving-average high-pass and the squared signal integrated over 120 ms (Pan-Tompkins), whose
 *   rising edges MainActivity.QRS marks.
 * - Isoelectric line: moving average, its running minimum, and the signal measured from it.
 * - P and T waves: with the QRS complexes taken out, a moving average as long as a wave is compared with
 *   a longer one: where the shorter lies above there is a wave (block of 200, else 0); blocks too short to
 *   be a wave are noise and removed.
 */
public class EcgAnalysisSupportClass {

	// high-pass: the sample 3 back minus the mean of the last 5
	private static final int HIGH_PASS_WINDOW = 5;
	// integration of the squared signal: 30 samples (120 ms)
	private static final int INTEGRATION_WINDOW = 30;
	// isoelectric line: average over 100 ms, minimum over 1 s
	private static final int ISO_AVG_WINDOW = 25;
	private static final int ISO_MIN_WINDOW = 250;
	// QRS taken out from its detected start to 10 samples after its end
	private static final int QRS_END_MARGIN = 10;
	// moving averages: P wave (60 ms), T wave (120 ms), cardiac cycle (600 ms)
	private static final int P_WAVE_WINDOW = 15;
	private static final int FIRST_WINDOW = 31;
	private static final int SECOND_WINDOW = 151;
	// shortest block that is a wave: P 40 ms, T 60 ms
	private static final int P_BLOCK_MIN = 10;
	private static final int P_T_BLOCK_MIN = 15;

	static final int BLOCK = 200;

	/** Moving-average high-pass filter: keeps the steep QRS slopes, removes baseline and slow waves. */
	public float[] highPass_for_QRS(int[] x, int signal_length) {
		float[] y = new float[signal_length];
		int delay = (HIGH_PASS_WINDOW + 1) / 2;
		for (int i = HIGH_PASS_WINDOW - 1; i < signal_length; i++) {
			float sum = 0;
			for (int j = i - HIGH_PASS_WINDOW + 1; j <= i; j++) {
				sum += x[j];
			}
			y[i] = x[i - delay] - sum / HIGH_PASS_WINDOW;
		}
		return y;
	}

	/** Squares the high-passed signal and integrates it over the next 30 samples: one hump per QRS. */
	public float[] lowPass_for_QRS(float[] x, int signal_length) {
		float[] y = new float[signal_length];
		for (int i = 0; i < signal_length; i++) {
			float sum = 0;
			for (int j = i; j < i + INTEGRATION_WINDOW && j < signal_length; j++) {
				sum += x[j] * x[j];
			}
			y[i] = sum;
		}
		return y;
	}

	/** The signal averaged over 100 ms around each sample. */
	public float[] getIsoElectricAvg(int[] x, int signal_length) {
		return movingAverage(x, signal_length, ISO_AVG_WINDOW);
	}

	/** The lowest of the averaged signal within 0.5 s on either side: the isoelectric level. */
	public float[] getIsoElectricMin(float[] avg, int signal_length) {
		float[] y = new float[signal_length];
		int half = ISO_MIN_WINDOW / 2;
		for (int i = 0; i < signal_length; i++) {
			float min = avg[i];
			for (int j = Math.max(0, i - half); j <= Math.min(signal_length - 1, i + half); j++) {
				if (avg[j] < min)
					min = avg[j];
			}
			y[i] = min;
		}
		return y;
	}

	/** The signal measured from the isoelectric level. */
	public float[] getIsoElectricFlatSignal(int[] x, float[] isoelectric, int signal_length) {
		float[] y = new float[signal_length];
		for (int i = 0; i < signal_length; i++) {
			y[i] = x[i] - isoelectric[i];
		}
		return y;
	}

	/** Shifts the signal (in place) so that its lowest value is 0. */
	public void reduceMinFromArray(float[] x, int signal_length) {
		if (signal_length <= 0)
			return;
		float min = x[0];
		for (int i = 1; i < signal_length; i++) {
			if (x[i] < min)
				min = x[i];
		}
		for (int i = 0; i < signal_length; i++) {
			x[i] -= min;
		}
	}

	/**
	 * The signal with each QRS complex (from its start to 10 samples after its end) replaced by the
	 * straight line between the samples on either side, so that only P and T waves stand out.
	 */
	public int[] Remove_QRS(int[] x, int signal_length, ArrayList<Integer> qrs_start_index, ArrayList<Integer> qrs_end_index) {
		int[] y = new int[signal_length];
		System.arraycopy(x, 0, y, 0, signal_length);
		for (int k = 0; k < qrs_start_index.size() && k < qrs_end_index.size(); k++) {
			int start = qrs_start_index.get(k);
			int end = Math.min(qrs_end_index.get(k) + QRS_END_MARGIN, signal_length - 1);
			if (start >= end)
				continue;
			for (int i = start + 1; i < end; i++) {
				y[i] = x[start] + (x[end] - x[start]) * (i - start) / (end - start);
			}
		}
		return y;
	}

	/** Moving average as long as a P wave. */
	public float[] P_WAVE_Moving_AVG_PT(int[] x, int signal_length) {
		return movingAverage(x, signal_length, P_WAVE_WINDOW);
	}

	/** Moving average as long as a T wave. */
	public float[] first_Moving_AVG_PT(int[] x, int signal_length) {
		return movingAverage(x, signal_length, FIRST_WINDOW);
	}

	/** Moving average over most of a cardiac cycle. */
	public float[] second_Moving_AVG_PT(int[] x, int signal_length) {
		return movingAverage(x, signal_length, SECOND_WINDOW);
	}

	/** 200 where the P-wave average lies above the T-wave average (a narrow wave), else 0. */
	public int[] pWave_And_First_Moving_AVG_Compare(float[] p_wave_avg, float[] first_avg, int signal_length) {
		return blocks(p_wave_avg, first_avg, signal_length);
	}

	/** The P blocks without those shorter than a P wave. */
	public int[] p_Block_Noise_Removel(int[] blocks, int signal_length) {
		return removeShortBlocks(blocks, signal_length, P_BLOCK_MIN);
	}

	/** 200 where the T-wave average lies above the cycle average (a P or T wave), else 0. */
	public int[] p_t_Block_With_Noise(float[] first_avg, float[] second_avg, int signal_length) {
		return blocks(first_avg, second_avg, signal_length);
	}

	/** The P/T blocks without those shorter than a wave. */
	public int[] p_t_Block_Noise_Removed(int[] blocks, int signal_length) {
		return removeShortBlocks(blocks, signal_length, P_T_BLOCK_MIN);
	}

	// average over the window centred on each sample (shorter at the ends)
	private static float[] movingAverage(int[] x, int signal_length, int window) {
		float[] y = new float[signal_length];
		int half = window / 2;
		for (int i = 0; i < signal_length; i++) {
			int from = Math.max(0, i - half), to = Math.min(signal_length - 1, i + half);
			float sum = 0;
			for (int j = from; j <= to; j++) {
				sum += x[j];
			}
			y[i] = sum / (to - from + 1);
		}
		return y;
	}

	private static int[] blocks(float[] shorter, float[] longer, int signal_length) {
		int[] y = new int[signal_length];
		for (int i = 0; i < signal_length; i++) {
			y[i] = shorter[i] > longer[i] ? BLOCK : 0;
		}
		return y;
	}

	private static int[] removeShortBlocks(int[] blocks, int signal_length, int min_length) {
		int[] y = new int[signal_length];
		int i = 0;
		while (i < signal_length) {
			if (blocks[i] != BLOCK) {
				i++;
				continue;
			}
			int start = i;
			while (i < signal_length && blocks[i] == BLOCK) {
				i++;
			}
			if (i - start >= min_length) {
				for (int j = start; j < i; j++) {
					y[j] = BLOCK;
				}
			}
		}
		return y;
	}
}
