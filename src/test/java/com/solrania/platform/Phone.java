/*
 * Feeds fake accelerometer readings to every registered sensor listener through Robolectric's
 * SensorManager shadow. Each reading's timestamp comes from a counter shared by walk and still, so
 * readings stay evenly spaced in sensor time whatever order the methods are called in. walk sends
 * a sine wave on z and still a flat value; pause keeps sending still readings until wall-clock
 * time has passed, letting the service's time-out run out.
 */
package com.solrania.platform;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The phone's accelerometer as the service gets it (Robolectric's sensor shadows): lying still,
 * or walking, one stride every 22 readings along the z axis around gravity. Once the phone has
 * lain still for a stride's time, the StepDetector reports each stride as one step.
 */
public final class Phone {
	private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.SENSOR_SERVICE);
	private final Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	/**
	 * Readings sent so far; it sets both the phase of the walking wave and each timestamp.
	 */
	private int reading;

	public void walk(int strides) {
		for (int i = 0; i < strides * 22; i++) {
			// The wave swings z between about 3.8 and 15.8 around 9.8, one full cycle per 22
			// readings.
			send(9.8f + 6f * (float) Math.sin(2 * Math.PI * reading / 22));
		}
	}

	/** Lies still for as long as strides of walking would take. */
	public void still(int strides) {
		for (int i = 0; i < strides * 22; i++) {
			send(9.8f);
		}
	}

	/** Lies still until more than the service's 3 s time-out has passed since the last step. */
	public void pause() throws Exception {
		final long from = System.currentTimeMillis();
		TestHost.waitUntil(() -> {
			still(1);
			// Checked after each stride's worth of still readings; 3200 ms leaves a margin over
			// the time-out, within waitUntil's ten-second limit.
			return System.currentTimeMillis() - from > 3200;
		});
	}

	private void send(float z) {
		reading++;
		// Timestamps are in nanoseconds, 20 ms apart, so a stride of 22 readings spans 440 ms of
		// sensor time.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0.4f, 0.6f, z }).setTimestamp(reading * 20000000L).build());
	}
}
