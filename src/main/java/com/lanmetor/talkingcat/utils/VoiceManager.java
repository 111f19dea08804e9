package com.lanmetor.talkingcat.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.SystemClock;

/**
 * Records the microphone into a file in the app's own storage and plays it back at another rate.
 * One instance serves the application.
 */
public class VoiceManager {

	private static final String NOMBRE_ARCHIVO = "grabacion.3gp";

	private static VoiceManager instance;

	private final Context context;
	private MediaRecorder recorder;
	private File archivo;
	private long inicio;
	private long duration;
	private SoundPool soundPool;

	private VoiceManager(Context context) {
		this.context = context;
	}

	public static synchronized VoiceManager getInstance(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new VoiceManager(application);
		}
		return instance;
	}

	/**
	 * Starts recording the microphone; throws when the recording can't start.
	 */
	public void grabar() throws IOException {
		MediaRecorder mediaRecorder = new MediaRecorder();
		FileOutputStream salida = null;
		try {
			salida = context.openFileOutput(NOMBRE_ARCHIVO, Context.MODE_PRIVATE);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(salida.getFD());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException | RuntimeException e) {
			mediaRecorder.release();
			throw e;
		} finally {
			// The recorder holds its own copy of the descriptor once prepared.
			if (salida != null) {
				salida.close();
			}
		}
		recorder = mediaRecorder;
		archivo = context.getFileStreamPath(NOMBRE_ARCHIVO);
		inicio = SystemClock.uptimeMillis();
	}

	public void detener() {
		duration = SystemClock.uptimeMillis() - inicio;
		recorder.stop();
		recorder.release();
		recorder = null;
	}

	/**
	 * Length of the last recording, in milliseconds.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * The last recording's file, null before the first.
	 */
	public File getArchivo() {
		return archivo;
	}

	/**
	 * Plays the last recording at the given rate: above 1 it sounds faster and higher.
	 */
	@SuppressWarnings("deprecation")
	public void reproducir(final float speed) {
		detenerReproduccion();
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				if (status == 0) {
					pool.play(sampleId, 1f, 1f, 0, 0, speed);
				}
			}
		});
		soundPool.load(archivo.getAbsolutePath(), 1);
	}

	/**
	 * Stops the playback; harmless when nothing plays.
	 */
	public void detenerReproduccion() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
