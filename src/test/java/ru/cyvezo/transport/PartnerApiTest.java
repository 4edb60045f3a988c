package ru.cyvezo.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A partner app binds CardService by its AIDL action, signs a user up through it and checks the session. */
@RunWith(AppTestRunner.class)
public class PartnerApiTest {

    @Test
    public void partnerSignsUpAndChecksAuth() throws Exception {
        AppLauncher.startServer();
        Context context = RuntimeEnvironment.getApplication();
        // The service the manifest answers the AIDL action with, created and bound as Android would.
        Intent intent = new Intent("ru.cyvezo.transport.ICardService").setPackage(context.getPackageName());
        ComponentName name = new ComponentName(context,
                context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        CardService service = Robolectric.buildService(CardService.class, intent.setComponent(name)).create().get();
        IBinder binder = service.onBind(intent);
        assertNotNull("regions loaded, binder handed out", binder);
        assertEquals("ru.cyvezo.transport.ICardService", binder.getInterfaceDescriptor());

        String email = "partner@example.org";
        assertEquals(1, call(binder, 3, 52, email));                       // signup
        String code = AppLauncher.server.store().pendingSignups.get(email).code;
        assertEquals(1, call(binder, 4, 52, email, code));                 // signupConfirm
        assertNotNull(AppLauncher.server.store().accountByEmail(email));
        int sessions = AppLauncher.server.store().sessions.size();
        assertEquals(1, call(binder, 0, 52, email));                       // checkAuth logs in again
        assertEquals(sessions + 1, AppLauncher.server.store().sessions.size());
        // The login subscribed this device to the region's push topic that the server named (RuStore, no Play services).
        assertTrue(app.pushclient.PushClient.getInstance().topics().contains(
                AppLauncher.server.store().regions.get(0).json.get("notification").getAsString()));
        assertEquals(0, call(binder, 0, 52, "other@example.org"));
        assertEquals(4, call(binder, 1, 52, "5200000000019"));             // cardStatus: not in the account's card list
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();                // offer: a string answer
        data.writeInterfaceToken("ru.cyvezo.transport.ICardService");
        data.writeInt(52);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
        reply.readException();
        assertEquals(AppLauncher.server.store().regions.get(0).json.get("offer").getAsString(), reply.readString());
    }

    /** One AIDL transaction (FIRST_CALL_TRANSACTION + n) as the generated proxy writes it; returns the int answer. */
    private static int call(IBinder binder, int n, int region, String... strings) throws Exception {
        Parcel data = Parcel.obtain(), reply = Parcel.obtain();
        data.writeInterfaceToken("ru.cyvezo.transport.ICardService");
        data.writeInt(region);
        for (String s : strings) data.writeString(s);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
        reply.readException();
        int answer = reply.readInt();
        data.recycle();
        reply.recycle();
        return answer;
    }
}
