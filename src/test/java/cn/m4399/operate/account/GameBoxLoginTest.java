/*
 * Tests switching account through the game-centre app. switchThroughGameCentre installs the app's
 * package, logs in an old user, starts switchAccount and builds the relay OperateActivity from the
 * intent that call started. It returns the intent that page starts for result; each test then
 * answers that intent as the app would, with an account or a cancel.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.Result;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.UserModel;
import cn.m4399.operate.component.OperateActivity;

public class GameBoxLoginTest extends OperateTestBase {

    /**
     * The relay page, kept so receiveResult can deliver the app's answer to it.
     */
    private OperateActivity operate;

    /**
     * Switches account with the game-centre app installed: the relay page asks the app.
     *
     * @return the intent the app was started with.
     */
    private Intent switchThroughGameCentre(AtomicReference<Result<UserModel>> result) throws Exception {
        PackageInfo gameCentre = new PackageInfo();
        gameCentre.packageName = GameBoxLogin.GAMEBOX_PKG;
        // With GAMEBOX_PKG installed, the switch goes through the relay page to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gameCentre);
        UserModel old = new UserModel();
        // The old user, gina with uid 1007, is the one a cancelled switch keeps.
        old.fromJson(user("st-old", "1007", "gina").put("phone_bound", 1));
        SdkContext.getInstance().updateUser(old);

        AccountFacade.switchAccount(activity, 22, into(result));
        Intent relay = shadowOf(activity).getNextStartedActivity();
        operate = Robolectric.buildActivity(OperateActivity.class, relay).setup().get();
        return shadowOf(operate).getNextStartedActivityForResult().intent;
    }

    @Test
    public void switchThroughTheGameCentreLogsOutTheOldUserAndInTheOneItAnswers() throws Exception {
        user("st-new", "1008", "hank").put("refresh_token", "rt-8");
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        Intent oauth = switchThroughGameCentre(result);
        assertEquals("com.m4399.gamecenter.action.SWITCH_USER", oauth.getAction());
        assertEquals("client-1", oauth.getStringExtra("client_id"));

        // The game-centre app answers with the account the user chose, its uid as a long.
        Intent answer = new Intent().putExtra("refresh_token", "rt-8").putExtra("uid", 1008L)
                .putExtra("udid", "udid-8");
        shadowOf(operate).receiveResult(oauth, Activity.RESULT_OK, answer);
        // The answer's long uid 1008 comes back as the string "1008" in the user model.
        assertEquals("1008", await(result).getData().uid);
        assertEquals(16, result.get().getCode());
        assertEquals("1008", SdkContext.getInstance().getUser().uid);
        // The switch logs out the old state st-old on the server and stores the answer's udid.
        assertEquals("[st-old]", login.loggedOut.toString());
        assertEquals("udid-8", SdkContext.getInstance().getUdid());
    }

    @Test
    public void aCancelledGameCentreEndsTheLoginAsCancelled() throws Exception {
        AtomicReference<Result<UserModel>> result = new AtomicReference<>();
        Intent oauth = switchThroughGameCentre(result);
        shadowOf(operate).receiveResult(oauth, Activity.RESULT_CANCELED, null);
        // A cancelled result ends with code 18 and leaves the old user 1007 in place.
        assertEquals(18, await(result).getCode());
        assertEquals("1007", SdkContext.getInstance().getUser().uid);
    }
}
