// The program's start on its host here, Robolectric: runs SalesUApplication and the launcher
// activity against the guide server stand-in until the SDK has signed in, then prints what the
// screen shows. The README's start command runs it; the test command does not.
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravanex.golearningbus.MainActivity;
import com.dravanex.golearningbus.TestHost;
import com.galvatro.myguidecreator.FloatingViewService;
import com.galvatro.myguidecreator.restapi.model.User;
import com.galvatro.myguidecreator.util.AppSessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("Guide server stand-in at " + TestHost.server().url());
    }

    @Test
    public void start() {
        MainActivity activity = TestHost.startProgram().get();
        User user = new AppSessionManager(activity).getUser();
        System.out.println("Signed in: user " + user.userId + " of organization " + user.organizationId);
        System.out.println("Screen \"" + activity.getTitle() + "\" shows:");
        printTexts(activity.getWindow().getDecorView());
        System.out.println("Floating MyGuide icon: "
                + (activity.getWindow().getDecorView().findViewById(FloatingViewService.FLOATING_VIEW_ID) != null ? "shown" : "not shown"));
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
