/*
 * Serves six card-service calls arriving through Android's Binder and answers each with one int or
 * string in the reply parcel. onTransact checks the interface token, reads the arguments in order
 * and runs a blocking call object against the service field of CardServiceStub, which fills a Ref
 * holder that is then written back. Four calls (auth check, card status, card activation, offer)
 * hold a lock shared by all instances. Under it they load settings if needed, switch the saved
 * region and region group to the requested region, run the call, and restore the saved values in a
 * finally block. Sign-up and its confirmation skip the lock and the region switch.
 */
package ru.cyvezo.transport

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import app.analytics2.AppState
import app.analytics2.BasePrefs
import app.analytics2.SecureSettings
import a.CoroutineLauncher
import app.core.AppHelper
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * onTransact casts this object to CardServiceStub to reach its service, so instances are expected
 * to be of that subtype.
 */
abstract class CardServiceStub2 : Binder(), IInterface
{

    // The codes run consecutively from FIRST_CALL_TRANSACTION, indexes 0 to 5, and must equal the
    // codes the calling side writes; for example, offer is FIRST_CALL_TRANSACTION + 5.
    internal companion object
    {
        internal const val TRANSACTION_checkAuth =
            (IBinder.FIRST_CALL_TRANSACTION + 0)
        internal const val TRANSACTION_cardStatus =
            (IBinder.FIRST_CALL_TRANSACTION + 1)
        internal const val TRANSACTION_cardActivate =
            (IBinder.FIRST_CALL_TRANSACTION + 2)
        internal const val TRANSACTION_signup =
            (IBinder.FIRST_CALL_TRANSACTION + 3)
        internal const val TRANSACTION_signupConfirm =
            (IBinder.FIRST_CALL_TRANSACTION + 4)
        internal const val TRANSACTION_offer =
            (IBinder.FIRST_CALL_TRANSACTION + 5)
    }

    // The stub is its own binder, so the object handed to clients is the one that receives their
    // transactions.
    final override fun asBinder(): IBinder
    {
        return this
    }

    final override fun onTransact(code: Int, data: Parcel, reply: Parcel,
        flags: Int): Boolean
    {
        // Only user call codes carry an interface token. INTERFACE_TRANSACTION lies outside this
        // range, so a descriptor query is answered without the check.
        if (code in IBinder.FIRST_CALL_TRANSACTION..IBinder.LAST_CALL_TRANSACTION)
        {
            // This reads the token the caller wrote first and throws if it differs, and it leaves
            // the parcel at the first argument for the reads below.
            data.enforceInterface("ru.cyvezo.transport.ICardService")
        }

        when (code)
        {
            IBinder.INTERFACE_TRANSACTION ->
            {
                reply.writeString("ru.cyvezo.transport.ICardService")
                return true
            }

            TRANSACTION_checkAuth ->
            {
                // Arguments are read in the order the caller wrote them, the region id int and
                // then the e-mail; a null string fails the non-null assertion.
                val regionId = data.readInt()
                val email = data.readString()!!
                val stub = this as CardServiceStub

                // The call object writes into result.element, which starts false, so every early
                // exit or caught failure reports not authorized.
                val result = Ref.BooleanRef()
                // The companion lock is shared across all stub instances. Binder calls can arrive
                // on several threads, and the lock keeps two region switches from interleaving
                // their writes to the shared region state.
                synchronized(Companion)
                {
                    // An initState of 0 triggers SecureSettings.load() before the region and
                    // sign-in state are read.
                    if (AppState.initState == 0)
                    {
                        SecureSettings.load()
                    }
                    // The saved region and group are captured before any switch, so the finally
                    // block can write them back.
                    val region = AppState.region
                    val regionGroup = SecureSettings.currentRegionGroup()
                    try
                    {
                        // When no one is signed in, the answer is false and no call is made.
                        if (!SecureSettings.isSignedIn())
                        {
                            result.element = false
                        }
                        else if (SecureSettings.email().lowercase(Locale.ROOT) !=
                            email.lowercase(Locale.ROOT))
                        {
                            result.element = false
                        }
                        else
                        {
                            // Only reached when the signed-in e-mail matches ignoring case under
                            // Locale.ROOT, for example "User@Mail" against "user@mail".
                            val service = stub.service
                            // the request runs in the asked region, the saved one is restored afterwards
                            if (region != regionId)
                            {
                                // An unknown region throws before any preference is written, and
                                // the catch below turns that into false.
                                val item = CardService.findRegion(service, regionId)
                                    ?: throw Exception()
                                val id = item.id
                                val group = item.group
                                // Mode 0 is the private mode. commit writes synchronously, so the
                                // new group and id are stored before the call runs, and AppState
                                // mirrors each value.
                                val editor = AppHelper.context()
                                    .getSharedPreferences("settings", 0).edit()
                                editor.putInt("region-group", group)
                                editor.commit()
                                AppState.regionGroup = group
                                val editor2 = AppHelper.context()
                                    .getSharedPreferences("settings", 0).edit()
                                editor2.putInt("region", id)
                                editor2.commit()
                                AppState.region = id
                            }
                            // Example: with saved region 5 and a request for 7, the stored values
                            // become region 7's id and group, the call runs, and finally writes
                            // back 5 and the saved group even if the call throws. When both are 5,
                            // nothing is switched, but the same values are still rewritten.
                            try
                            {
                                CoroutineLauncher.launchBlocking(CheckAuthCall(service, result, null))
                            }
                            finally
                            {
                                val editor = AppHelper.context()
                                    .getSharedPreferences("settings", 0).edit()
                                editor.putInt("region-group", regionGroup)
                                editor.commit()
                                AppState.regionGroup = regionGroup
                                val editor2 = AppHelper.context()
                                    .getSharedPreferences("settings", 0).edit()
                                editor2.putInt("region", region)
                                editor2.commit()
                                AppState.region = region
                            }
                        }
                    }
                    catch (e: Exception)
                    {
                        // any failure leaves the answer as not authorized
                    }
                }

                // The reply holds the no-exception marker followed by 1 for authorized or 0
                // otherwise.
                reply.writeNoException()
                reply.writeInt((if (result.element) 1 else 0))
                return true
            }

            TRANSACTION_cardStatus ->
            {
                val regionId = data.readInt()
                val cardNumber = data.readString()!!
                val stub = this as CardServiceStub

                // -1 is the status written back when the region is unknown and no call runs.
                val result = Ref.IntRef()
                result.element = -1
                synchronized(Companion)
                {
                    if (AppState.initState == 0)
                    {
                        SecureSettings.load()
                    }
                    val region = AppState.region
                    val regionGroup = SecureSettings.currentRegionGroup()
                    val service = stub.service
                    // an unknown region skips the request
                    run request@
                    {
                        // return@request leaves the run block before the try, so nothing is
                        // restored, and nothing needs to be, because no value has changed yet.
                        if (region != regionId)
                        {
                            val item = CardService.findRegion(service, regionId)
                                ?: return@request
                            val id = item.id
                            val group = item.group
                            // BasePrefs.putInt takes the value first and then the same file and
                            // key names that checkAuth writes with an editor.
                            BasePrefs.putInt(group, "settings", "region-group")
                            AppState.regionGroup = group
                            BasePrefs.putInt(id, "settings", "region")
                            AppState.region = id
                        }
                        try
                        {
                            // Exceptions from the call are not caught in this branch; the finally
                            // block restores the region before they leave.
                            CoroutineLauncher.launchBlocking(CardStatusCall(service, cardNumber, result, null))
                        }
                        finally
                        {
                            BasePrefs.putInt(regionGroup, "settings", "region-group")
                            AppState.regionGroup = regionGroup
                            BasePrefs.putInt(region, "settings", "region")
                            AppState.region = region
                        }
                    }
                }

                // The status set by the call, or -1 when the region lookup failed.
                reply.writeNoException()
                reply.writeInt((result.element))
                return true
            }

            TRANSACTION_cardActivate ->
            {
                val regionId = data.readInt()
                val cardNumber = data.readString()!!
                val stub = this as CardServiceStub

                // Starts false, which stays the reply when the region is unknown.
                val result = Ref.BooleanRef()
                synchronized(Companion)
                {
                    if (AppState.initState == 0)
                    {
                        SecureSettings.load()
                    }
                    val region = AppState.region
                    val regionGroup = SecureSettings.currentRegionGroup()
                    val service = stub.service
                    // an unknown region skips the request
                    run request@
                    {
                        if (region != regionId)
                        {
                            // An unknown region skips the activation and the reply is 0.
                            val item = CardService.findRegion(service, regionId)
                                ?: return@request
                            val id = item.id
                            val group = item.group
                            BasePrefs.putInt(group, "settings", "region-group")
                            AppState.regionGroup = group
                            BasePrefs.putInt(id, "settings", "region")
                            AppState.region = id
                        }
                        try
                        {
                            CoroutineLauncher.launchBlocking(CardActivateCall(service, cardNumber, result, null))
                        }
                        finally
                        {
                            BasePrefs.putInt(regionGroup, "settings", "region-group")
                            AppState.regionGroup = regionGroup
                            BasePrefs.putInt(region, "settings", "region")
                            AppState.region = region
                        }
                    }
                }

                reply.writeNoException()
                reply.writeInt((if (result.element) 1 else 0))
                return true
            }

            TRANSACTION_signup ->
            {
                val regionId = data.readInt()
                val email = data.readString()!!
                val stub = this as CardServiceStub

                val result = Ref.BooleanRef()
                // Sign-up takes no lock and changes no stored region; the requested region id is
                // passed to the call itself.
                CoroutineLauncher.launchBlocking(SignupCall(stub.service, regionId, email, result, null))

                reply.writeNoException()
                reply.writeInt((if (result.element) 1 else 0))
                return true
            }

            TRANSACTION_signupConfirm ->
            {
                // the region and the e-mail are read, only the code is sent
                data.readInt()
                val email = data.readString()!!
                val confirmCode = data.readString()!!
                val stub = this as CardServiceStub

                val result = Ref.BooleanRef()
                // Only the confirmation code reaches the call; the result starts false as in the
                // other boolean replies.
                CoroutineLauncher.launchBlocking(SignupConfirmCall(stub.service, confirmCode, result, null))

                reply.writeNoException()
                reply.writeInt((if (result.element) 1 else 0))
                return true
            }

            TRANSACTION_offer ->
            {
                val regionId = data.readInt()
                val stub = this as CardServiceStub

                // The empty string is what writeString sends back when the region is unknown.
                val result = Ref.ObjectRef<String>()
                result.element = ""
                synchronized(Companion)
                {
                    if (AppState.initState == 0)
                    {
                        SecureSettings.load()
                    }
                    val region = AppState.region
                    val regionGroup = SecureSettings.currentRegionGroup()
                    val service = stub.service
                    // an unknown region skips the request
                    run request@
                    {
                        if (region != regionId)
                        {
                            // Returning here leaves the offer as the empty string.
                            val item = CardService.findRegion(service, regionId)
                                ?: return@request
                            val id = item.id
                            val group = item.group
                            BasePrefs.putInt(group, "settings", "region-group")
                            AppState.regionGroup = group
                            BasePrefs.putInt(id, "settings", "region")
                            AppState.region = id
                        }
                        try
                        {
                            CoroutineLauncher.launchBlocking(OfferCall(service, result, null))
                        }
                        finally
                        {
                            BasePrefs.putInt(regionGroup, "settings", "region-group")
                            AppState.regionGroup = regionGroup
                            BasePrefs.putInt(region, "settings", "region")
                            AppState.region = region
                        }
                    }
                }

                reply.writeNoException()
                reply.writeString(result.element)
                return true
            }
        }

        // Any other code, including unknown ones, goes to Binder's default handling.
        return super.onTransact(code, data, reply, flags)
    }

}
