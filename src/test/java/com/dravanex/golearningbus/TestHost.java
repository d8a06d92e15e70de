package com.dravanex.golearningbus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvatro.myguidecreator.FloatingViewService;
import com.galvatro.myguidecreator.feature.home.view.MGHomeDialogActivity;

import guideserver.GuideServer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    /** Runs the main thread, its clock advancing as on a device, until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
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
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service;
            try {
                service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
            sServices.add(controller);
        }
    }

    /** The guide list, opened from the launcher activity as a tap on the icon does, its first page shown. */
    public static ActivityController<MGHomeDialogActivity> openGuideList(ActivityController<MainActivity> main) {
        main.pause();
        ActivityController<MGHomeDialogActivity> list = Robolectric.buildActivity(MGHomeDialogActivity.class).setup();
        waitFor(() -> guides(list.get()).getAdapter().getItemCount() >= 10);
        return list;
    }

    public static RecyclerView guides(Activity list) {
        return list.findViewById(com.galvatro.myguidecreator.R.id.content_recyclerView);
    }

    /** The list's row at the position, as its adapter makes and binds it. */
    public static View row(Activity list, int position) {
        RecyclerView recyclerView = guides(list);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the guide's title in the list and picks a mode in the dialog that shows: 0 Show me, 1 Inline mode. */
    public static void chooseMode(Activity list, int position, int mode) {
        row(list, position).findViewById(com.galvatro.myguidecreator.R.id.tour_title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
    }

    /** The launcher activity, once the SDK has signed in and its icon service shows the icon on it. */
    public static ActivityController<MainActivity> startProgram() {
        // The last run's services end without running the main thread's queue: the sign-in's answer
        // must find the launcher activity created, as it does on a device.
        for (ServiceController<? extends Service> controller : sServices) {
            controller.get().onDestroy();
        }
        sServices.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> {
            startServices();
            return controller.get().getWindow().getDecorView().findViewById(FloatingViewService.FLOATING_VIEW_ID) != null;
        });
        return controller;
    }
}
