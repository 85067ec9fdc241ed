package com.mivorio.dev2392.app217365;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does what Android does for the podcast screens under Robolectric: one AudioService and one
 * AudioCacheService that the screens bind to, and each service an app starts passed on to it
 * (IntentServices run their job in place). Every MediaPlayer source plays for 3 s.
 */
final class PodcastDevice {
	static final String AUDIO = "com.mivorio.dev2392.app217365.audio.action.";
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowApplication shadowApp = Shadows.shadowOf(app);
	AudioCacheService cache;
	AudioService audio;
	/** The action (or class name) of each service intent delivered. */
	final java.util.List<String> delivered = new java.util.ArrayList<String>();
	private final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();

	PodcastDevice() throws Exception {
		ContentServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		startServices();
	}

	/** A new process: fresh services, as after the app was killed. */
	void startServices() {
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		bind(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START").setPackage(app.getPackageName()), cache);
		bind(new Intent(app, AudioCacheService.class), cache);
		audio = Robolectric.buildService(AudioService.class).create().get();
		for (String action : Arrays.asList("START", "PLAY", "PAUSE", "STOP", "NEXT", "PREVIOUS"))
			bind(new Intent(AUDIO + action).setPackage(app.getPackageName()), audio);
		// buildService records its own start: drop it.
		shadowApp.clearStartedServices();
		run();
	}

	private void bind(Intent intent, Service service) {
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), new ServiceBinder(service));
	}

	/** Opens a top screen by tapping its title in Home. */
	<T extends Activity> T open(Class<T> screen) {
		return start(screen, ShellTest.tapHome(screen.getSimpleName()));
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controllers.put(controller.get(), controller);
		run();
		return controller.get();
	}

	org.robolectric.android.controller.ActivityController<?> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** Runs the main looper until the condition holds (work done on other threads). */
	void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			run();
		}
		run();
	}

	/** Delivers started services and broadcasts until nothing is left to do. */
	void run() {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowApp.getNextStartedService();
			if (intent == null) {
				ShadowLooper.idleMainLooper();
				if (shadowApp.peekNextStartedService() == null)
					return;
				continue;
			}
			deliver(intent);
		}
	}

	/** Lets the player's clock run. */
	void play(long millis) {
		for (long t = 0; t < millis; t += 500) {
			ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			run();
		}
	}

	void deliver(Intent intent) {
		delivered.add(intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName());
		try {
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			Class<?> type = Class.forName(name);
			if (type == AudioService.class) {
				audio.onStartCommand(intent, 0, 1);
			} else if (type == AudioCacheService.class) {
				cache.onStartCommand(intent, 0, 1);
			} else if (IntentService.class.isAssignableFrom(type)) {
				Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
				Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String row(ListActivity screen, int position, int id) {
		ListView list = screen.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Long-presses a row and picks the entry of the context menu titled by titleId. */
	static void contextMenu(ListActivity screen, int position, int titleId) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(screen.getString(titleId))) {
				screen.onContextItemSelected(item);
				return;
			}
		}
		throw new AssertionError("no context menu entry " + screen.getString(titleId));
	}
}
