/*
 * Static helpers plus an abstract base whose six abstract operations on futures and waiters are
 * left to subclasses. The deeplink helpers share the "settings" preferences: E encrypts and stores
 * an operation under "deeplink-operation", w reads and decrypts it, and k removes it. E and w take
 * both the AES key and the IV source from AppState.keyVault, so they must derive the IV the same
 * way. Intent checks chain into the parsers: m calls i, and n calls j and then tries each
 * feature-flag regex. The remaining helpers cover NFC mode, casts, argument checks, lazy values,
 * coroutine contexts, bitmaps and contexts.
 */
package kotlin.jvm.internal;

import androidx.work.impl.utils.futures.c_2;
import androidx.work.impl.utils.futures.g_2;
import androidx.work.impl.utils.futures.h_2;

import app.analytics2.AppState;
import app.analytics2.AppUtils;
import app.analytics2.Base64Util;
import app.analytics2.ByteCodec;
import app.analytics2.FeatureFlags;
import app.analytics2.Logger2;
import app.async.CancellableObserver;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CompletedExceptionally;
import app.dispatch.IllegalLoadTypeException;
import appupdate.AwaitAll;
import c1.o_2;
import kotlin.Lazy;
import lazy.Lazy2;
import kotlin.Function;
import lazy.LazyMode;
import lazy.LazyObjects;
import lazy.SafePublicationLazy;
import deeplink.DeeplinkOperationData;
import fragment.FragmentUtils;
import bravifen.PreferenceStore;
import bravifen.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function6;
import org.spongycastle.crypto.digests.a_2;
import ru.cyvezo.transport.App;
import strings.StringSearchKt;
import strings.StringUtils;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class w_2
{
    public static int a;


    /**
     * A CompletedExceptionally state becomes a failure result built from its cause; any other
     * value, null included, is returned unchanged.
     */
    public static final Object B(Object result) {
        return result instanceof CompletedExceptionally ? ResultKt.createFailure(((CompletedExceptionally) result).cause) : result;
    }

    /**
     * Resumes only while the continuation is active, so a cancelled or already resumed
     * continuation is left untouched.
     */
    public static final void C(CancellableContinuation cancellableContinuation, Object value) {
        if (cancellableContinuation.isActive()) cancellableContinuation.resumeWith(value);
    }

    /**
     * Wraps the error in a failure result and resumes only while the continuation is active, like
     * C.
     */
    public static final void D(CancellableContinuation cancellableContinuation, Throwable error) {
        if (cancellableContinuation.isActive()) cancellableContinuation.resumeWith(ResultKt.createFailure(error));
    }

    /**
     * Шифрует и сохраняет операцию из диплинка в настройках
     */
    public static void E(Object operation) {
        // Any failure in the inner crypto block leaves jsonEncoded empty, so an empty string is
        // still written. w treats an empty value as nothing stored. Failures outside the crypto
        // block, such as in Gson or the preferences, store nothing at all.
        try {
            final Gson gson = new Gson();
            final String json = gson.toJson(operation);
            String jsonEncoded = "";
            try {
                final byte[] bytes = Base64Util.toBytes(json.toString());
                final byte[] byteArray = AppState.keyVault.decryptStoredKey();
                // The same stored key is read twice: byteArray becomes the AES key, and mId seeds
                // the IV derivation below.
                byte[] mId = AppState.keyVault.decryptStoredKey();
                // IV is the first 16 bytes of a double SHA-256 of the key
                MessageDigest digest = MessageDigest.getInstance("SHA-256", "SC");
                digest.update(mId);
                byte[] sha256 = digest.digest();
                byte[] salt = new byte[16];
                digest = MessageDigest.getInstance("SHA-256", "SC");
                digest.update(sha256);
                byte[] tmp = digest.digest();
                // SHA-256 gives 32 bytes, and CBC with AES needs a 16-byte IV, so only the first
                // 16 bytes are kept. For a given key the IV is always the same.
                System.arraycopy(tmp, 0, salt, 0, 16);
                Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC");
                // Mode 1 is Cipher.ENCRYPT_MODE; w uses mode 2 with the same key and IV to reverse
                // this.
                aesCipher.init(1, new SecretKeySpec(byteArray, "AES"), new IvParameterSpec(salt));
                byte[] encoded = aesCipher.doFinal(bytes);
                jsonEncoded = ByteCodec.toBase64(encoded);
            } catch (Exception ignored) {}

            SharedPreferences prefs = App.Companion.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deeplink-operation", jsonEncoded);
            // commit writes synchronously, so a w call made right after this one sees the new
            // value.
            editor.commit();
        }
        catch (Exception ignored) {}
    }

    /**
     * Сохраняет настройку mifare и пересчитывает режим NFC
     */
    public static final void F(int mifare) {
        // After saving the flag, the NFC mode is derived as follows: 0 when NFC is unavailable, 2
        // when a_2.c returns a value above 0 for the "settings" file and the "mifare" key with
        // default 0, and 1 otherwise.
        SharedPreferences prefs = App.Companion.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("mifare", mifare);
        editor.commit();
        int mode;
        if (!AppUtils.isNfcAvailable()) {
            mode = 0;
        } else if (a_2.c(Context.MODE_PRIVATE, 0, "settings", "mifare") > 0) {
            mode = 2;
        } else {
            mode = 1;
        }
        // Writes only when the derived mode differs from r(), and clears both AppUtils NFC caches
        // at that point. For example, with NFC available and mifare set to 1 the mode is 2. If r()
        // returns 1, then 2 is written and the caches are cleared.
        if (mode != r()) {
            a_2.o(Context.MODE_PRIVATE, mode, "settings", "nfc");
            AppUtils.nfcStateCache = null;
            AppUtils.nfcReaderCache = null;
        }
    }

    /**
     * Загружает и расшифровывает операцию из диплинка, сохранённую в настройках
     */
    public static DeeplinkOperationData w() {
        // json starts empty, so a failed decode or decryption falls through to the length check
        // and the method returns null.
        String json = "";
        try {
            final Gson gson = new Gson();
            SharedPreferences prefs = App.Companion.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
            String stored = prefs.getString("deeplink-operation", "");
            // A missing or empty stored value skips decryption and yields null.
            if (stored != null && stored.length() != 0) {
                try {
                    final byte[] bytes = Base64Util.fromBase64(stored);
                    final byte[] byteArray = AppState.keyVault.decryptStoredKey();
                    byte[] mId = AppState.keyVault.decryptStoredKey();
                    MessageDigest digest = MessageDigest.getInstance("SHA-256", "SC");
                    digest.update(mId);
                    byte[] sha256 = digest.digest();
                    byte[] salt = new byte[16];
                    digest = MessageDigest.getInstance("SHA-256", "SC");
                    digest.update(sha256);
                    byte[] tmp = digest.digest();
                    System.arraycopy(tmp, 0, salt, 0, 16);
                    Cipher aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "SC");
                    // Mode 2 is Cipher.DECRYPT_MODE, with the key and double-SHA-256 IV built
                    // exactly as in E.
                    aesCipher.init(2, new SecretKeySpec(byteArray, "AES"), new IvParameterSpec(salt));
                    byte[] decoded = aesCipher.doFinal(bytes);
                    json = ByteCodec.toUtf8String(decoded);
                } catch (Exception ignored) {}
                // Gson parses only non-empty plaintext; a parse exception is caught by the outer
                // catch and gives null.
                if (json.length() > 0) {
                    return gson.fromJson(json, DeeplinkOperationData.class);
                }
            }
        }
        catch (Exception ignored) {}
        return null;
    }


    public static final int r() {
        // The default passed to a_2.c is 1 when NFC is available and 0 otherwise.
        int def = AppUtils.isNfcAvailable() ? 1 : 0;
        return a_2.c(Context.MODE_PRIVATE, def, "settings", "nfc");
    }

    public static int s(Context context) {
        Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int orientation;

        // Compares the default display's current width and height. For example, 1080 by 1920 gives
        // portrait, 1920 by 1080 gives landscape, and equal sides give the square constant.
        if (getOrient.getWidth() == getOrient.getHeight()) {
            orientation = Configuration.ORIENTATION_SQUARE;
        } else {
            if (getOrient.getWidth() < getOrient.getHeight() ) orientation = Configuration.ORIENTATION_PORTRAIT;
            else orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    public static void H(Object obj, String className) {
        // A null obj is reported as "null" instead of a class name; the message reads "<class>
        // cannot be cast to <className>".
        String message = FragmentUtils.INSTANCE.concatThree(obj == null ? "null" : obj.getClass().getName(), " cannot be cast to ", className);
        ClassCastException exception = new ClassCastException(message);
        Intrinsics.sanitizeStackTrace(exception, w_2.class.getName());
        // H always throws and never returns normally.
        throw exception;
    }


    /**
     * Objects that are not Function instances give false. A FunctionBase is judged by its declared
     * arity before the FunctionN interfaces are checked. Each of Function0 to Function6 matches
     * only its own count, and any other Function matches only -1. For example, a Function2 that is
     * not a FunctionBase gives true for 2 and false for 3.
     */
    public static boolean t(int arity, Object obj) {
        boolean result;
        if (obj instanceof Function) {
            if (obj instanceof FunctionBase) {
                result = ((FunctionBase)obj).getArity() == arity;
            } else if (obj instanceof Function0) {
                result = arity == 0;
            } else if (obj instanceof Function1) {
                result = arity == 1;
            } else if (obj instanceof Function2) {
                result = arity == 2;
            } else if (obj instanceof Function3) {
                result = arity == 3;
            } else if (obj instanceof Function4) {
                result = arity == 4;
            } else if (obj instanceof Function5) {
                result = arity == 5;
            } else if (obj instanceof Function6) {
                result = arity == 6;
            } else {
                // unknown arity counts as -1
                result = arity == -1;
            }
        } else {
            result = false;
        }

        return result;
    }

    public static void a(int arity, Object obj) {
        // Null always passes. A mismatch with arity 3 produces the message "... cannot be cast to
        // kotlin.jvm.functions.Function3".
        if (obj != null && !t(arity, obj)) {
            H(obj, "kotlin.jvm.functions.Function" + arity);
            // H always throws, so this line is never reached.
            throw null;
        }
    }

    public static void e(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void f(int size) {
        // Zero is accepted; only negative sizes are rejected, and the exception carries no
        // message.
        if(size < 0) throw new IllegalArgumentException();
    }

    public static void g(Object object, final String name) {
        if (object == null) {
            // The given name becomes the exception message.
            final NullPointerException npe = new NullPointerException(name);
            throw npe;
        }
    }

    public static void h(Object object) {
        if (object == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    /**
     * For a BitmapDrawable, the existing bitmap is reused when its size equals the intrinsic size;
     * otherwise a filtered scaled copy is made. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    public static Bitmap I(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {

            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            if (bitmapDrawable.getBitmap() == null) {
                throw new IllegalArgumentException("bitmap is null");
            }

            if (width == bitmapDrawable.getBitmap().getWidth() && height == bitmapDrawable.getBitmap().getHeight()) {

                bitmap = bitmapDrawable.getBitmap();

            }else {

                bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), width, height, true);
            }

        } else {

            // The caller's bounds are saved because drawing needs bounds of 0, 0, width, height.
            // They are restored afterwards so the drawable's layout is unchanged.
            Rect bounds = drawable.getBounds();
            int left = bounds.left;
            int top = bounds.top;
            int right = bounds.right;
            int bottom = bounds.bottom;

            // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects
            // non-positive sizes with an exception.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            drawable.setBounds(left, top, right, bottom);
        }

        return bitmap;
    }


    /**
     * Извлекает номер билета из диплинка
     */
    public static String i(Uri mLink) {
        // The full link is logged before parsing.
        Logger2.log(AppUtils.logger, "DEEPLINK", mLink.toString());
        String link = mLink.toString();
        if (StringUtils.startsWith(link, "transitgo", false) || StringUtils.startsWith(link, "fareline-", false) ) {
            // Only links that start with one of the two scheme prefixes and contain the
            // ticket-completion path give a value. String.valueOf turns a missing id parameter
            // into the text "null" rather than null.
            if (StringSearchKt.contains(link, "://payment/complete/ticket")) {
                return String.valueOf(mLink.getQueryParameter("id"));
            }
        }
        return null;
    }

    /**
     * Извлекает url ссылку на билет из диплинка
     */
    public static String j(Uri mLink) {
        Logger2.log(AppUtils.logger, "DEEPLINK", mLink.toString());
        String link = mLink.toString();
        // There are two accepted shapes. A scheme link containing "ticket?region=" is rebuilt as
        // the API base followed by the encoded region, "/ticket/" and the encoded id; for example,
        // region r1 and id 42 give ".../r1/ticket/42". An http link to the API host containing
        // "/ticket/" is returned as is.
        String srcRegion = "ticket?region=";
        if (StringUtils.startsWith(link, "transitgo", false) ) {
            if (StringSearchKt.contains(link, srcRegion)) {
                try {
                    return "https://api.transitgo.example/" + Uri.encode(mLink.getQueryParameter("region")) + "/ticket/" + Uri.encode(mLink.getQueryParameter("id"));
                }
                catch (Exception ignored) {
                    return null;
                }
            }
            // A scheme link without the region marker gives null and never reaches the http check.
            return null;
        }
        if ( StringUtils.startsWith(link, "http", false) && StringSearchKt.contains(link, "api.transitgo.example") && StringSearchKt.contains(link, "") && StringSearchKt.contains(link, "/ticket/") ) {
            return link;
        }

        return null;
    }

    /**
     * After removal, w returns null until E stores a new operation.
     */
    public static void k() {
        SharedPreferences prefs = App.Companion.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("deeplink-operation");
        editor.commit();
    }

    /**
     * Проверяет, является ли intent с диплинком возврата из платежной страницы
     */
    public static boolean l(Intent intent) {
        try {
            final String action = intent.getAction();
            final Uri mLink = intent.getData();
            // Non-VIEW intents give false. A null data Uri becomes the text "null", which fails
            // the prefix check.
            if (Intent.ACTION_VIEW.equals(action)) {
                final String deepLink = String.valueOf(mLink);
                if (StringUtils.startsWith(deepLink, "transitgo", false) ||
                        StringUtils.startsWith(deepLink, "fareline-", false)) {
                    // Проверяем, что это возврат из платежной страницы
                    return StringUtils.endsWith(deepLink, "://payment/complete", false);
                }
            }
        } catch (Exception ignored) { }
        return false;
    }

    /**
     * Извлекает ID билета из intent с диплинком возврата
     */
    public static String m(Intent intent) {
        // Returns i's result for VIEW intents with data, so the id is read only from links
        // containing the ticket-completion path. Any exception gives null.
        try {
            final String action = intent.getAction();
            final Uri mLink = intent.getData();
            if (Intent.ACTION_VIEW.equals(action)) {
                if (mLink != null) {
                    return i(mLink);
                }
            }
        } catch (Exception ignored) { }
        return null;
    }

    /**
     * Извлекает значение из диплинка по паттернам из feature flags
     */
    public static String n(Intent intent) {
        try {
            final String action = intent.getAction();
            final Uri mLink = intent.getData();
            if (Intent.ACTION_VIEW.equals(action)) {
                if (mLink != null) {
                    // The URL comes from j. Each feature-flag mask is then compiled and tried in
                    // order, and the matched text of the first mask that matches is returned.
                    final String url = j(mLink);
                    if (url == null) return null;
                    for (String ticketUrlMask : FeatureFlags.INSTANCE.getTicketUrlMask()) {
                        // An invalid mask throws here, and the outer catch turns the whole call
                        // into null without trying later masks.
                        Pattern pattern = Pattern.compile(ticketUrlMask);
                        Matcher matcher = pattern.matcher(url);
                        if (AwaitAll.findMatch(matcher, 0, url) != null) { // if match found
                            // The first matching mask is compiled and matched a second time, and
                            // the text comes from this second match.
                            Pattern pattern2 = Pattern.compile(ticketUrlMask);
                            Matcher matcher2 = pattern2.matcher(url);
                            PreferenceStore result2 = AwaitAll.findMatch(matcher2, 0, url);
                            return result2 == null ? null : result2.matchedText();
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return null;
    }

    public static <E extends CoroutineContext.Element> E o(CoroutineContext.Element contextElement, CoroutineContext.Key<E> key) {
        // Returns the element itself, cast to the key's element type, when its key equals the
        // requested key; otherwise null.
        return !Intrinsics.areEqual(contextElement.getKey(), key) ? null : (E) contextElement;
    }

    public static CoroutineContext y(CoroutineContext.Element contextElement, CoroutineContext context) {
        // Adding an empty context returns the element alone; otherwise the two are combined
        // through DefaultImpls.plus.
        return context == EmptyCoroutineContext.INSTANCE ? contextElement : CoroutineContext.DefaultImpls.plus(contextElement, context);
    }

    public static CoroutineContext x(CoroutineContext.Element contextElement, CoroutineContext.Key<?> key) {
        // Removing the element's own key leaves the empty context; any other key leaves the
        // element unchanged.
        return Intrinsics.areEqual(contextElement.getKey(), key) ? EmptyCoroutineContext.INSTANCE : contextElement;
    }

    /**
     * The implementation depends on the mode's ordinal: 0 gives Lazy2, 1 gives SafePublicationLazy
     * and 2 gives an o_2. Each of the last two starts at the UNINITIALIZED marker. Any other
     * ordinal throws IllegalLoadTypeException.
     */
    public static Lazy u(LazyMode mode, Function0 initializer) {
        final Lazy lazy;
        final LazyObjects lazyObjects = LazyObjects.UNINITIALIZED;
        switch (mode.ordinal()) {
            case 0:
                lazy = new Lazy2(initializer);
                break;
            case 1:
                SafePublicationLazy safePublicationLazy = new SafePublicationLazy();
                // The initializer must be a j_2 here and for ordinal 2; any other Function0 fails
                // the cast with ClassCastException.
                safePublicationLazy.initializer = (j_2) initializer;
                safePublicationLazy.value = lazyObjects;
                lazy = safePublicationLazy;
                break;
            case 2:
                o_2 lazyImpl = new o_2();
                lazyImpl.initializer = (j_2) initializer;
                lazyImpl.value = lazyObjects;
                lazy = lazyImpl;
                break;
            default:
                throw new IllegalLoadTypeException();
        }
        return lazy;
    }

    public static Lazy2 v(Function0 initializer) {
        return new Lazy2(initializer);
    }

    /**
     * These abstract operations are implemented by subclasses; no static helper in this class
     * calls them.
     */
    public abstract boolean b(h_2 future, c_2 expect, c_2 update);

    public abstract boolean c(h_2 future, Object expect, Object update);

    public abstract boolean d(h_2 future, g_2 expect, g_2 update);

    public abstract void G(CancellableObserver observer);

    public abstract void z(g_2 waiter, g_2 next);

    public abstract void A(g_2 waiter, Thread thread);

    public static Application p(Context context) {
        // Otherwise the ContextWrapper chain is followed through getBaseContext until an
        // Application appears. If the chain ends at a non-wrapper or null base, the method throws
        // with the original context in the message.
        if (context instanceof Application) {
            return (Application) context;
        }
        Context unwrapped = context;
        while (unwrapped instanceof ContextWrapper) {
            unwrapped = ((ContextWrapper) unwrapped).getBaseContext();
            if (unwrapped instanceof Application) {
                return (Application) unwrapped;
            }
        }

        throw new IllegalStateException(
                "Could not find an Application in the given context: " + context);
    }

    @SuppressWarnings({"unchecked", "TryWithIdenticalCatches"})
    public static Set q() {
        try {
            final Class<?> emojiConsistencyClass = Class.forName("android.text.EmojiConsistency");
            final Method getEmojiConsistencySet =
                emojiConsistencyClass.getMethod("getEmojiConsistencySet");
            final Object emojiConsistencySet = getEmojiConsistencySet.invoke(null);

            if (emojiConsistencySet == null) return Collections.emptySet();

            final Set<?> set = (Set<?>) emojiConsistencySet;
            for (final Object item : set) {
                // each item must be an array of ints.
                if (!(item instanceof int[])) {
                    return Collections.emptySet();
                }
            }
            return set;

        } catch (final ClassNotFoundException e) {
            return Collections.emptySet();
        } catch (final NoSuchMethodException e) {
            return Collections.emptySet();
        } catch (final InvocationTargetException e) {
            return Collections.emptySet();
        } catch (final IllegalAccessException e) {
            return Collections.emptySet();
        } catch (final ClassCastException e) {
            return Collections.emptySet();
        } catch (final Throwable throwable) {
            return Collections.emptySet();
        }
    }
}
