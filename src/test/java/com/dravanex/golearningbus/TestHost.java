package com.dravanex.golearningbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.galvatro.myguidecreator.util.AppSessionManager;

import guideserver.GuideServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the host's part for the tests: the guide server stand-in on this machine, the services the
 * program starts, and the main thread's queue.
 */
public final class TestHost {

    private static GuideServer sServer;
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();

    private TestHost() {
    }

    /** Call before the program starts (in @BeforeClass): the REST and analytics clients go to it. */
    public static synchronized GuideServer server() throws IOException {
        if (sServer == null) {
            sServer = GuideServer.start(0);
            System.setProperty("guideme.api.url", sServer.url());
            System.setProperty(SalesUApplication.AMPLITUDE_SERVER_URL_PROPERTY, sServer.url() + "amplitude");
        }
        return sServer;
    }

    /** Runs the main thread's queue until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Creates and starts each service the program asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
            sServices.add(controller);
        }
    }

    /** The launcher activity, once the SDK has signed in and its icon service runs. */
    public static ActivityController<MainActivity> startProgram() throws ClassNotFoundException {
        for (ServiceController<? extends Service> controller : sServices) {
            controller.destroy();
        }
        sServices.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppSessionManager session = new AppSessionManager(RuntimeEnvironment.getApplication());
        waitFor(() -> session.getUser() != null);
        startServices();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
