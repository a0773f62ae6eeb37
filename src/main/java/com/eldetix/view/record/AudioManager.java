/*
 * Records microphone audio into an AAC file, and the calls must come in the order prepare, start,
 * stop. prepareRecorder creates the directory, opens a file with a unique name and notifies the
 * listener. startRecord launches a capture thread that reads 8 kHz mono 16-bit PCM, computes a
 * decibel volume, then encodes each buffer and appends it to the file. stopRecord ends that loop,
 * waits for the thread, then releases the recorder, the encoder and the stream. The capture thread
 * writes mVolume, and getVolumeLevel reads it from other threads.
 */
package com.eldetix.view.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.Toast;

import com.eldetix.db.DbOpenHelper;
import com.eldetix.util.Log;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioManager {
	private static final int DEFAULT_SAMPLE_RATE = 8000;
	private static final String DATE_FORMAT_STRING = "yyyyMMddHHmmss";
	private static final String AUDIO_RECORD_FORMAT = ".aac";

	private AudioRecord mRecorder;
	private FileOutputStream mFileOutputStream;
	private String mStorageDir;
	/**
	 * Volatile because the capture thread polls this flag while stopRecord clears it from another
	 * thread.
	 */
	private volatile boolean mIsRecording = false;
	private String mCurrentFilePath;
	private boolean mIsRecorderPrepared = false;
	private RecorderPreparedListener mPreparedListener;
	/**
	 * The latest decibel value computed by the capture loop.
	 */
	private double mVolume;
	private Context mContext;
	private VoAACEncoder mVoAac;
	private Thread mCaptureThread;

	public interface RecorderPreparedListener {
		public void prepared();
	}

	public AudioManager(Context context, String directory) {
		mContext = context;
		mStorageDir = directory;
	}

	public void setOnAudioPreparedListener(RecorderPreparedListener listener) {
		mPreparedListener = listener;
	}

	public String getCurrentFilePath() {
		return mCurrentFilePath;
	}

	private String generateFileName() {
		// The file name comes from DbOpenHelper.getUuid() plus the ".aac" extension.
		return DbOpenHelper.getUuid() + AUDIO_RECORD_FORMAT;
	}

	public int getVolumeLevel() {
		// Maps decibels to a level from 0 to 7. For example, 60 dB gives 60/9 - 2 = 4.67,
		// truncated to 4. Anything below 27 dB gives 0, and 81 dB or more clamps to 7.
		int level = (int) (mVolume / 9.0 - 2);
		level = level < 0 ? 0 : level;
		level = level > 7 ? 7 : level;

		return level;
	}

	public void prepareRecorder() {
		try {
			File dir = new File(mStorageDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The path is stored before the file is opened. If opening fails, a toast is shown,
			// the prepared flag stays unset and the listener is not called.
			mCurrentFilePath = dir.getAbsolutePath() + File.separator
					+ generateFileName();
			mFileOutputStream = new FileOutputStream(mCurrentFilePath);
			mIsRecorderPrepared = true;
			if (mPreparedListener != null) {
				mPreparedListener.prepared();
			}
		} catch (FileNotFoundException e) {
			Toast.makeText(mContext, "未检测到存储卡", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public void startRecord() {
		// 先置位再起线程：线程还在准备时停止，循环就不会开始，join 不会一直等
		mIsRecording = true;
		mCaptureThread = new Thread(mRunnable);
		mCaptureThread.start();
	}

	public void stopRecord() {
		// mRecorder is assigned on the capture thread, so this block runs only once that thread
		// has created it.
		if (mRecorder != null) {
			mIsRecording = false;
			try {
				// 等采集线程读完、编完手上这一段再释放
				mCaptureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mRecorder.stop();
			mRecorder.release();
			// Clearing mRecorder makes a second stopRecord, or one made through cancel, skip the
			// whole block.
			mRecorder = null;

			// The encoder is released only after the capture thread has ended, so no further Enc
			// call can race with it.
			mVoAac.Uninit();
			try {
				mFileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void cancel() {
		Log.e("Canceled");
		stopRecord();
		// Stops as usual, then deletes the file at the current path, discarding everything written
		// so far.
		File file = new File(mCurrentFilePath);
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * 实现此内部类，主要为读取录音字节，同时编码存储.
	 */
	public Runnable mRunnable = new Runnable() {
		// The encoder and the AudioRecord are built on the capture thread itself, so they exist
		// only after the thread started by startRecord has reached this point.
		public void run() {
			mVoAac = new VoAACEncoder();
			mVoAac.Init(DEFAULT_SAMPLE_RATE, 16000, (short) 1, (short) 1);

			int bufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// bufferSize serves both as the recorder's buffer size and as the length of the sample
			// array, with 2048 as its floor.
			if (bufferSize < 2048) {
				bufferSize = 2048;
			}
			short[] samples = new short[bufferSize];
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			try {
				mRecorder.startRecording();
				while (mIsRecording) {
					int bufferReadResult = mRecorder.read(samples, 0,
							samples.length);
					long v = 0;
					// 将 buffer 内容取出，进行平方和运算
					for (int i = 0; i < samples.length; i++) {
						v += samples[i] * samples[i];
					}
					// 平方和除以数据总长度，得到音量大小。
					double mean = v / (double) bufferReadResult;
					// This is the mean-square power in dB. For example, samples all at amplitude
					// 1000 give a mean of 1,000,000, and 10*log10 of that is 60 dB. A read count
					// of zero or less makes the mean infinite or NaN, and getVolumeLevel's clamp
					// still keeps the level within 0..7.
					mVolume = 10 * Math.log10(mean);
					Log.d("分贝值:" + mVolume);

					// 将采样转为字节后进行AAC编码
					BytesTransfer BT = BytesTransfer.getInstance();
					byte[] bSamples = BT.Shorts2Bytes(samples);
					// Every buffer goes through the encoder, but its output is written only when
					// the read returned data.
					byte[] dataEnc = mVoAac.Enc(bSamples);

					if (bufferReadResult > 0) {
						try {
							mFileOutputStream.write(dataEnc);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// 删除当前的录音文件
				File file = new File(mCurrentFilePath);
				// startRecording throws IllegalStateException when the AudioRecord is not
				// initialised, and the output file is then deleted.
				file.delete();
			}
		}
	};
}
