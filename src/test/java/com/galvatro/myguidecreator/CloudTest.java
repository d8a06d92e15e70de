/*
 * Checks the REST client the guide SDK uses against the local guide server that TestHost starts:
 * email sign-in and token refresh, the life of a tour and its steps, requests the server refuses,
 * matching a cut-out against a screen, and what request logging prints. Before each test the
 * program is started through TestHost, so the SDK has signed in and stored a user; the test then
 * takes the client singleton and the user's organization id from that stored session. Every call
 * returns an rx Single, which await blocks on. A refused request therefore ends the test's call
 * with a RuntimeException, and its cause's message holds the status, as in "401--Unauthorized".
 */
package com.galvatro.myguidecreator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.restapi.api.GuidemeCloudImpl;
import com.galvatro.myguidecreator.restapi.model.LogInBody;
import com.galvatro.myguidecreator.restapi.model.StepDeleteBody;
import com.galvatro.myguidecreator.restapi.model.StepPostBody;
import com.galvatro.myguidecreator.restapi.model.TourDeleteBody;
import com.galvatro.myguidecreator.restapi.model.TourEditBody;
import com.galvatro.myguidecreator.restapi.model.TourListItem;
import com.galvatro.myguidecreator.restapi.model.TourPostBody;
import com.galvatro.myguidecreator.restapi.model.TourPublishBody;
import com.galvatro.myguidecreator.restapi.model.TourUnlockBody;
import com.galvatro.myguidecreator.util.AppSessionManager;
import com.galvatro.myguidecreator.util.MyGuideApplication;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Single;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * The SDK's own client instance, so requests carry whatever headers and tokens the signed-in
     * program set on it.
     */
    private GuidemeCloudImpl cloud;
    /**
     * Taken from the session the program stored on sign-in, and passed to every list request.
     */
    private String organizationId;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server has to exist before any test starts the program, because server() sets the
        // system properties that point the REST and analytics clients at it.
        TestHost.server();
    }

    @Before
    public void signIn() {
        // startProgram returns only once the icon service has put the icon on the launcher
        // activity, and that comes after sign-in, so the session read two lines below already
        // holds a user.
        TestHost.startProgram();
        cloud = GuidemeCloudImpl.getInstance(RuntimeEnvironment.getApplication());
        organizationId = new AppSessionManager(RuntimeEnvironment.getApplication()).getUser().organizationId;
    }

    /**
     * The 10-second timeout makes a request that never gets an answer fail the test instead of
     * hanging it. The tests read a refused request's status from the cause of the RuntimeException
     * this throws.
     */
    private static <T> T await(Single<T> single) {
        return single.timeout(10, TimeUnit.SECONDS).toBlocking().value();
    }

    /**
     * Wraps the bytes as an image/png body without checking them, so any bytes can be sent and
     * compared when they come back.
     */
    private static RequestBody png(byte[] image) {
        return RequestBody.create(MediaType.parse("image/png"), image);
    }

    /**
     * Returns the first tour on the first page of 10 whose title is exactly the given one, or null
     * if there is none. The title is also sent as the search text, so an unpublished tour, or one
     * renamed away from this title, gives null.
     */
    private TourListItem listed(String title) {
        // getTourList asks for published guides only, as the SDK's list does.
        for (TourListItem tour : await(cloud.getTourList(10, 0, organizationId, title)).data.tours) {
            if (tour.tour_title.equals(title)) {
                return tour;
            }
        }
        return null;
    }

    @Test
    public void emailSignInAcceptsTheRightPasswordOnlyAndTokensRefresh() {
        LogInBody body = new LogInBody();
        body.email_id = "guide.author@golearningbus.example";
        body.password = "bus-ride-42";
        // The same body is sent twice, so the second sign-in has to succeed as well and give the
        // same user id.
        assertEquals(1000, await(cloud.loginUser(body)).code);
        assertEquals("21", await(cloud.loginUser(body)).data.user.userId);

        body.password = "wrong";
        // Only the password is changed, so this refusal comes from the password alone.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> await(cloud.loginUser(body)));
        assertEquals("401--Unauthorized", refused.getCause().getMessage());

        String accessToken = await(cloud.getAccessTokenApi()).data.accesstoken;
        assertNotNull(accessToken);
        // The refreshed token has to differ from the one stored when the program signed in.
        assertNotEquals(new AppSessionManager(RuntimeEnvironment.getApplication()).getUser().accesstoken, accessToken);
    }

    @Test
    public void toursAndStepsAreCreatedEditedPublishedAndDeleted() throws Exception {
        TourPostBody newTour = new TourPostBody();
        newTour.tour_title = "Cloud test guide";
        int tourId = await(cloud.postTour(newTour)).data.tour.tour_id;
        // A new tour is unpublished, so the published-only list leaves it out.
        assertEquals(null, listed("Cloud test guide"));
        TourPublishBody publish = new TourPublishBody();
        publish.tour_id = tourId;
        await(cloud.postTourPublish(publish));
        // Once published the tour is listed, and it is listed locked, as "1".
        assertEquals("1", listed("Cloud test guide").is_locked);

        TourEditBody edit = new TourEditBody();
        edit.tour_id = tourId;
        edit.tour_title = "Cloud test guide, edited";
        // getEditSearch saves the new title and answers with the edited tour.
        assertEquals("Cloud test guide, edited", await(cloud.getEditSearch(edit)).data.tour.tour_title);

        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The upload answers with an image id, which the step then uses as its screen.
        int imageId = await(cloud.postStepImageUpload(png(image))).data.image_id;
        StepPostBody step = new StepPostBody();
        step.tour_id = tourId;
        step.step_title = "First step";
        step.step_screen = imageId;
        String stepId = await(cloud.postStep(step)).data.step.step_id;
        // The step's screen is not sent back as an id but as a URL in the tour's details. Fetching
        // it with the CDN signature appended must give back exactly the uploaded bytes.
        String screenUrl = await(cloud.getTourDetailInfo(String.valueOf(tourId))).data.tour.steps.get(0).screen_url;
        assertArrayEquals(image, await(cloud.getImage(screenUrl + MyGuideApplication.mCDNSignature)).bytes());

        TourUnlockBody unlock = new TourUnlockBody();
        unlock.tour_id = tourId;
        await(cloud.postTourUnlock(unlock));
        // Unlocking turns is_locked to "0". The tour is now looked up by its edited title.
        assertEquals("0", listed("Cloud test guide, edited").is_locked);

        StepDeleteBody deleteStep = new StepDeleteBody();
        // The step id comes back as a string, but the delete body takes an int.
        deleteStep.step_id = Integer.parseInt(stepId);
        await(cloud.postStepDelete(deleteStep));
        assertTrue(await(cloud.getTourDetailInfo(String.valueOf(tourId))).data.tour.steps.isEmpty());

        TourDeleteBody deleteTour = new TourDeleteBody();
        deleteTour.tour_id = String.valueOf(tourId);
        await(cloud.postTourDelete(deleteTour));
        assertEquals(null, listed("Cloud test guide, edited"));
        // After deletion the list leaves the tour out and its details answer 404.
        Exception gone = assertThrows(RuntimeException.class, () -> await(cloud.getTourDetailInfo(String.valueOf(tourId))));
        assertEquals("404--Not Found", gone.getCause().getMessage());
    }

    @Test
    public void listAndImageRequestsTheServerRefusesEndWithTheirStatus() {
        Exception missing = assertThrows(RuntimeException.class,
                () -> await(cloud.getImage(TestHost.server().url() + "files/media/missing.png" + MyGuideApplication.mCDNSignature)));
        assertEquals("404--Not Found", missing.getCause().getMessage());

        // The service is static and shared by every test, so the token is restored from the
        // session in finally even when the assertion fails.
        GuidemeCloudImpl.mGuidemeRestfulService.setHeaderAccessTokenKey("expired");
        try {
            Exception refused = assertThrows(RuntimeException.class, () -> await(cloud.getTourList(10, 0, organizationId, "")));
            assertEquals("401--Unauthorized", refused.getCause().getMessage());
        } finally {
            GuidemeCloudImpl.mGuidemeRestfulService.setHeaderAccessTokenKey(
                    new AppSessionManager(RuntimeEnvironment.getApplication()).getUser().accesstoken);
        }
    }

    @Test
    public void templateCoordinateFindsACutOutWhereItWasCut() throws Exception {
        // Tour 101's second step has a screen, and a 100 by 50 piece is cut from it at left 150,
        // top 190. The server is then asked to find that piece on the whole screen and must answer
        // with the same left, top and width.
        String screenUrl = await(cloud.getTourDetailInfo("101")).data.tour.steps.get(1).screen_url;
        byte[] screen = await(cloud.getImage(screenUrl + MyGuideApplication.mCDNSignature)).bytes();
        BufferedImage cutOut = ImageIO.read(new ByteArrayInputStream(screen)).getSubimage(150, 190, 100, 50);
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ImageIO.write(cutOut, "png", thumb);

        // The form part names sourceImage and thumbImage are the ones the coordinate endpoint
        // reads.
        Map<?, ?> area = (Map<?, ?>) await(cloud.getTemplateCoordinate("v3/step/coordinate",
                MultipartBody.Part.createFormData("sourceImage", "screen.png", png(screen)),
                MultipartBody.Part.createFormData("thumbImage", "thumb.png", png(thumb.toByteArray()))));
        assertEquals(150, ((Number) area.get("left")).intValue());
        assertEquals(190, ((Number) area.get("top")).intValue());
        assertEquals(100, ((Number) area.get("width")).intValue());
    }

    @Test
    public void requestsCarryTheAccessTokenInsteadOfTheKeyTokenAndLogsMaskCredentials() {
        // Clearing the log first means only lines written by the request below are counted.
        ShadowLog.clear();
        await(cloud.getTourList(10, 0, organizationId, ""));
        String accessToken = new AppSessionManager(RuntimeEnvironment.getApplication()).getUser().accesstoken;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("message");
        // The access token and app key lines are logged with their values masked as "***".
        assertTrue(logs.stream().anyMatch(log -> log.msg.equals("AccessToken : ***")));
        assertTrue(logs.stream().anyMatch(log -> log.msg.equals("AppKey : ***")));
        // No Authorization line is logged, and no line holds the real token value anywhere.
        assertFalse(logs.stream().anyMatch(log -> log.msg.startsWith("Authorization")));
        assertFalse(logs.stream().anyMatch(log -> log.msg.contains(accessToken)));
    }
}
