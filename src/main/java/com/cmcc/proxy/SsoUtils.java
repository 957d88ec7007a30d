/*
 * Static helpers for a single sign-on proxy, plus one GBA attempt run by each instance. The
 * helpers cover lock-guarded Bundle access, hex, SHA-256 and AES conversions, zip extraction, date
 * formatting, auth-header and JSON parsing, SIM and network queries, device-info collection, root
 * and hook checks, and builders that turn result Bundles into JSON. The SIM helpers share the
 * static simInfoCache, which getSimInfoList fills and getImsiList reads; clearSimInfoCache must be
 * called before changed SIMs become visible. On the instance side, startGbaAuth must run first: it
 * creates the session that onGbaCallback locks, and that callback lets through at most one result
 * per session.
 */
package com.cmcc.proxy;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.cmcc.sso.auth.AuthHelper;
import com.cmcc.sso.config.SsoConfig;
import com.cmcc.sso.model.SimInfo;
import com.cmcc.sso.service.SsoService;
import com.cmcc.sso.utils.AuthType;
import com.cmcc.sso.utils.CodecUtil;
import com.cmcc.sso.utils.PrefsUtil;
import com.cmcc.sso.utils.SimOperatorHelper;
import com.cmcc.sso.utils.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every member is static; only gbaSession, timer, listener, callback and context carry
 * per-instance state, and they serve the GBA flow alone.
 */
public class SsoUtils
{
  /**
   * Holds the session for the current attempt. Its active flag is the gate that onGbaCallback
   * checks and clears under the session's lock, so a timeout and a real result cannot both be
   * delivered.
   */
  private GbaSession gbaSession;
  /**
   * Replaced by startGbaAuth on each attempt, because a cancelled java.util.Timer rejects new
   * tasks.
   */
  private Timer timer = new Timer();
  /**
   * Shared by every thread and instance. Null means not yet loaded. It stays null when
   * READ_PHONE_STATE is missing, so a later call tries again.
   */
  private static List simInfoCache = null;
  /**
   * Built with this instance and handed to each new GbaSession that startGbaAuth creates.
   */
  private ProxyCallback listener = new ProxyListener(this);
  /**
   * The caller's result receiver, set by startGbaAuth. onGbaCallback skips delivery while this is
   * null.
   */
  private ProxyCallback callback = null;
  /**
   * Set by startGbaAuth and passed to GbaProxyHolder.release when the attempt ends.
   */
  Context context = null;

  public SsoUtils()
  {
    // Only logging happens here. The GBA fields stay unset until startGbaAuth runs.
    Logger.verbose("INJECT " + SsoService.class.getName());
    Logger.verbose("INJECT " + SsoService.class.getName());
  }

  /**
   * Returns null when a location permission is missing, but returns an empty object when there is
   * simply no fix. buildDeviceInfoJson concatenates the result into a string, so the null case
   * ends up as the text null there.
   */
  private static JSONObject getLocationJson(Context paramContext)
  {
    // Both permissions must pass hasPermission, which means declared in the manifest and, where
    // runtime checks apply, granted.
    if ((!hasPermission(paramContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (!hasPermission(paramContext, Manifest.permission.ACCESS_FINE_LOCATION))) {
      return null;
    }
    LocationManager localLocationManager = (LocationManager)paramContext.getSystemService(Context.LOCATION_SERVICE);
    JSONObject localJSONObject = new JSONObject();
    try
    {
      // The last GPS fix is preferred. The network provider is asked only when GPS has nothing
      // cached.
      Location localLocation = localLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (localLocation == null)
      {
        Logger.debug("network location");
        localLocation = localLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      }
      // When neither provider has a fix, no keys are added, so the caller gets {} rather than
      // null.
      if (localLocation != null)
      {
        localJSONObject.put("latitude", localLocation.getLatitude());
        localJSONObject.put("longitude", localLocation.getLongitude());
      }
    }
    catch (Exception localException)
    {
      // On any exception the object is returned with whatever keys were already put.
      Logger.debug("getMNC() failed...");
    }
    return localJSONObject;
  }
  
  // 1: no network, 4: mobile network with extra info (apn), 2: any other network
  public static int getNetworkType(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if ((localNetworkInfo == null) || (!localNetworkInfo.isAvailable())) {
      return 1;
    }
    // A mobile connection whose extra info is empty falls through to 2, the same value as Wi-Fi.
    // getWifiSsid relies on 2 to decide whether it reads the SSID.
    if ((localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) && (!TextUtils.isEmpty(localNetworkInfo.getExtraInfo()))) {
      return 4;
    }
    return 2;
  }
  
  /**
   * paramString1 becomes btid and paramString2 becomes ksnaf in the returned Bundle.
   */
  public static Bundle createSuccessBundle(String paramString1, String paramString2)
  {
    return buildResultBundle(true, paramString1, paramString2);
  }
  
  /**
   * The result holds only success=false. Readers that use the getBundle* helpers fall back to
   * their defaults for btid and ksnaf.
   */
  public static Bundle createFailureBundle()
  {
    return buildResultBundle(false, null, null);
  }
  
  /**
   * success is always written. btid and ksnaf are written only when it is true, so a failure
   * Bundle has exactly one key.
   */
  private static Bundle buildResultBundle(boolean paramBoolean, String paramString1, String paramString2)
  {
    Bundle localBundle = new Bundle();
    localBundle.putBoolean("success", paramBoolean);
    if (paramBoolean)
    {
      localBundle.putString("btid", paramString1);
      localBundle.putString("ksnaf", paramString2);
    }
    return localBundle;
  }
  
  /**
   * The getBundle*, putBundle*, remove and contains helpers below share one pattern. A null Bundle
   * or an empty key is a no-op that yields the default. Each access locks on the Bundle itself, so
   * it excludes other callers only if they lock on that same Bundle.
   */
  public static Bundle getNestedBundle(Bundle paramBundle1, String paramString, Bundle paramBundle2)
  {
    Bundle localBundle = paramBundle2;
    if ((paramBundle1 != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle1)
      {
        if (paramBundle1.containsKey(paramString)) {
          // When the key exists but holds a value that is not a Bundle, Android's getBundle
          // returns null instead of the default.
          localBundle = paramBundle1.getBundle(paramString);
        }
      }
    }
    return localBundle;
  }
  
  public static boolean getBundleBoolean(Bundle paramBundle, String paramString, boolean paramBoolean)
  {
    boolean bool = paramBoolean;
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle)
      {
        if (paramBundle.containsKey(paramString)) {
          // A key that holds a value of another type makes Bundle.getBoolean return false, not
          // paramBoolean.
          bool = paramBundle.getBoolean(paramString);
        }
      }
    }
    return bool;
  }
  
  public static String getBundleString(Bundle paramBundle, String paramString1, String paramString2)
  {
    String str = paramString2;
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString1)))
    {
      synchronized (paramBundle)
      {
        if (paramBundle.containsKey(paramString1)) {
          // A key mapped to null returns null, not paramString2, because only key presence is
          // checked.
          str = paramBundle.getString(paramString1);
        }
      }
    }
    return str;
  }
  
  public static int getBundleInt(Bundle paramBundle, String paramString, int paramInt)
  {
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle)
      {
        if (paramBundle.containsKey(paramString)) {
          // The parameter itself carries the result, so a missing key returns the caller's default
          // unchanged.
          paramInt = paramBundle.getInt(paramString);
        }
      }
    }
    return paramInt;
  }
  
  public static void putBundleInt(Bundle paramBundle, String paramString, int paramInt)
  {
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle)
      {
        // An existing value under the key is overwritten, whatever its type.
        paramBundle.putInt(paramString, paramInt);
      }
    }
  }
  
  public static void putBundleString(Bundle paramBundle, String paramString1, String paramString2)
  {
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString1)))
    {
      synchronized (paramBundle)
      {
        paramBundle.putString(paramString1, paramString2);
      }
    }
  }
  
  public static void removeBundleKey(Bundle paramBundle, String paramString)
  {
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle)
      {
        // The containsKey test is inside the same lock as the remove, so another locked caller
        // cannot slip in between them.
        if (paramBundle.containsKey(paramString)) {
          paramBundle.remove(paramString);
        }
      }
    }
  }
  
  /**
   * False for a null Bundle or an empty key, even if the Bundle would accept that key.
   */
  public static boolean bundleContainsKey(Bundle paramBundle, String paramString)
  {
    boolean bool;
    if ((paramBundle != null) && (!TextUtils.isEmpty(paramString)))
    {
      synchronized (paramBundle)
      {
        bool = paramBundle.containsKey(paramString);
      }
    }
    else
    {
      bool = false;
    }
    return bool;
  }
  
  /**
   * A static bridge that lets code holding an SsoUtils reference reach the private onGbaCallback.
   * The same once-only gate applies.
   */
  static void dispatchGbaCallback(SsoUtils paramSsoUtils, Bundle paramBundle)
  {
    paramSsoUtils.onGbaCallback(paramBundle);
  }
  
  /**
   * Accepts null. An IOException from close is printed and never rethrown, so it is usable in
   * finally blocks.
   */
  public static void closeQuietly(Closeable paramCloseable)
  {
    if (paramCloseable != null)
    {
      try
      {
        paramCloseable.close();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }
  
  public static void setThreadName(Thread paramThread, String paramString)
  {
    if ((paramThread != null) && (!TextUtils.isEmpty(paramString))) {
      // The name is a fixed prefix, then SsoConfig.sdkVersion, then "_", the given label, "_" and
      // the thread id. For a label "auth" on thread 12 it ends in "_auth_12", which keeps names
      // unique per thread.
      paramThread.setName("CMCCSSO" + SsoConfig.sdkVersion + "_" + paramString + "_" + paramThread.getId());
    }
  }
  
  /**
   * Null-tolerant. A release failure is printed and swallowed.
   */
  public static void releaseLock(FileLock paramFileLock)
  {
    if (paramFileLock != null)
    {
      try
      {
        paramFileLock.release();
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
  }
  
  /**
   * SHA-256 always yields 32 bytes, so the result is 64 uppercase hex characters. It is "" only
   * when the algorithm is unavailable.
   */
  public static String sha256Hex(byte[] paramArrayOfByte)
  {
    String str;
    try
    {
      str = bytesToHex(MessageDigest.getInstance("SHA-256").digest(paramArrayOfByte));
      Logger.debug("Sha256", str);
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
      str = "";
    }
    return str;
  }
  
  /**
   * The string is encoded as UTF-8 before hashing. Either checked failure returns "" instead of
   * throwing.
   */
  public static String sha256HexOfString(String paramString)
  {
    try
    {
      String str = bytesToHex(MessageDigest.getInstance("SHA-256").digest(paramString.getBytes("UTF-8")));
      Logger.debug("Sha256", str);
      return str;
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      localNoSuchAlgorithmException.printStackTrace();
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    return "";
  }
  
  /**
   * Returns null, not "", for a null or empty array. The 0xFF mask stops sign extension, so byte
   * -1 prints as "ff" rather than "ffffffff". For example {0x0A, (byte)0xFF} gives "0AFF" after
   * upper-casing.
   */
  public static String bytesToHex(byte[] paramArrayOfByte)
  {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length <= 0)) {
      return null;
    }
    StringBuffer localStringBuffer = new StringBuffer();
    int i = paramArrayOfByte.length;
    for (int j = 0; j < i; j++)
    {
      localStringBuffer.append(String.format("%02x", 0xFF & paramArrayOfByte[j]));
    }
    return localStringBuffer.toString().toUpperCase(Locale.getDefault());
  }
  
  /**
   * Each pair of characters becomes one byte. With an odd length the last character is ignored,
   * because the output length is length/2. A character that is not a hex digit makes Byte.decode
   * throw NumberFormatException, which is not caught.
   */
  public static byte[] hexToBytes(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return null;
    }
    byte[] arrayOfByte1 = paramString.getBytes();
    byte[] arrayOfByte2 = new byte[arrayOfByte1.length / 2];
    for (int i = 0; i < arrayOfByte2.length; i++)
    {
      String str1 = "0x" + new String(new byte[] { arrayOfByte1[(i << 1)] });
      // Byte.decode("0x" + one digit) gives 0 to 15, so the shift puts it in the high nibble. For
      // "FF": 15<<4 = 240, OR 15 gives 255, which the cast stores as -1.
      int j = Byte.decode(str1).byteValue() << 4;
      String str2 = "0x" + new String(new byte[] { arrayOfByte1[((i << 1) + 1)] });
      int k = Byte.decode(str2).byteValue();
      arrayOfByte2[i] = ((byte)(j | k));
    }
    return arrayOfByte2;
  }
  
  /**
   * Extracts every entry of the zip at paramString1 into the directory paramString2. It returns
   * false at the first I/O failure, including an entry that resolves outside the target, and
   * leaves already written files in place. Per-entry streams close in the inner finally and the
   * ZipFile closes in the outer one.
   */
  public static boolean unzipFile(String paramString1, String paramString2)
  {
    ZipFile localZipFile = null;
    try
    {
      localZipFile = new ZipFile(paramString1);
      Enumeration localEnumeration = localZipFile.entries();
      // The mkdirs result is ignored. If the directory cannot be made, the first FileOutputStream
      // throws and the method returns false.
      new File(paramString2).mkdirs();
      while (localEnumeration.hasMoreElements())
      {
        ZipEntry localZipEntry = (ZipEntry)localEnumeration.nextElement();
        String str1 = localZipEntry.getName();
        InputStream localInputStream = null;
        FileOutputStream localFileOutputStream = null;
        try
        {
          // Directory entry names end with a separator. That last character is cut off before the
          // name is resolved, then the whole directory chain is created.
          if (localZipEntry.isDirectory())
          {
            String str3 = localZipEntry.getName();
            String str4 = str3.substring(0, str3.length() - 1);
            resolveEntryFile(paramString2, str4).mkdirs();
            // The continue still runs the finally block below, where both streams are null and
            // nothing is closed.
            continue;
          }
          File localFile = resolveEntryFile(paramString2, localZipEntry.getName());
          // Parent directories are created for both backslash and slash forms, so the output
          // stream can open even when the entry's parent directory has no entry of its own.
          int i = str1.lastIndexOf("\\");
          if (i != -1) {
            resolveEntryFile(paramString2, str1.substring(0, i)).mkdirs();
          }
          int j = str1.lastIndexOf("/");
          if (j != -1) {
            resolveEntryFile(paramString2, str1.substring(0, j)).mkdirs();
          }
          localInputStream = localZipFile.getInputStream(localZipEntry);
          localFileOutputStream = new FileOutputStream(localFile);
          byte[] arrayOfByte = new byte[1024];
          // Copies in 1024-byte chunks until read reports end of stream with -1.
          for (;;)
          {
            int k = localInputStream.read(arrayOfByte);
            if (k == -1) {
              break;
            }
            localFileOutputStream.write(arrayOfByte, 0, k);
          }
          localFileOutputStream.flush();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
          // Returning here still runs both finally blocks, so the entry streams and the ZipFile
          // are closed.
          return false;
        }
        finally
        {
          if (localInputStream != null)
          {
            try
            {
              localInputStream.close();
            }
            catch (IOException localIOException1) {}
          }
          if (localFileOutputStream != null)
          {
            try
            {
              localFileOutputStream.close();
            }
            catch (IOException localIOException2) {}
          }
        }
      }
      return true;
    }
    catch (IOException localIOException5)
    {
      localIOException5.printStackTrace();
      return false;
    }
    finally
    {
      if (localZipFile != null)
      {
        try
        {
          localZipFile.close();
        }
        catch (IOException localIOException7) {}
      }
    }
  }
  
  /**
   * Joins the entry name onto the target and canonicalises both paths, throwing IOException when
   * the result is neither the target itself nor under it. Callers get that rejection as an
   * ordinary I/O failure.
   */
  private static File resolveEntryFile(String paramString1, String paramString2)
    throws IOException
  {
    String str1 = new File(paramString1 + File.separator).getCanonicalPath();
    // Comparing against the target with a trailing separator stops sibling prefixes from matching.
    // With target /data/out, the entry "../out2/x" becomes /data/out2/x, which starts with
    // /data/out but not /data/out/, so it is rejected.
    String str2 = str1.endsWith(File.separator) ? str1 : str1 + File.separator;
    File localFile = new File(paramString1 + File.separator + paramString2);
    String str3 = localFile.getCanonicalPath();
    if ((!str3.equals(str1)) && (!str3.startsWith(str2))) {
      throw new IOException("zip entry outside of target dir: " + paramString2);
    }
    return localFile;
  }
  
  /**
   * paramString1's default-charset bytes are the AES key, so they must be 16, 24 or 32 bytes long
   * or init throws and null is returned. The output is the CodecUtil encoding of IV followed by
   * ciphertext, and aesDecrypt expects exactly that layout.
   */
  public static String aesEncrypt(String paramString1, String paramString2)
  {
    try
    {
      byte[] arrayOfByte = paramString1.getBytes();
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(arrayOfByte, "AES");
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // a fresh random IV for every message, sent ahead of the ciphertext
      byte[] arrayOfByte1 = new byte[localCipher.getBlockSize()];
      new SecureRandom().nextBytes(arrayOfByte1);
      localCipher.init(Cipher.ENCRYPT_MODE, localSecretKeySpec, new IvParameterSpec(arrayOfByte1));
      byte[] arrayOfByte2 = localCipher.doFinal(paramString2.getBytes("UTF-8"));
      // copyOf grows the IV array to the full output length, then the ciphertext is copied in
      // after the IV. A 5-byte plaintext pads to one 16-byte block, which gives 32 bytes before
      // encoding.
      byte[] arrayOfByte3 = Arrays.copyOf(arrayOfByte1, arrayOfByte1.length + arrayOfByte2.length);
      System.arraycopy(arrayOfByte2, 0, arrayOfByte3, arrayOfByte1.length, arrayOfByte2.length);
      return CodecUtil.encode(arrayOfByte3);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Reverses aesEncrypt with the same key rule. Input shorter than one block, a wrong key or bad
   * padding all throw inside the try and give null.
   */
  public static String aesDecrypt(String paramString1, String paramString2)
  {
    try
    {
      byte[] arrayOfByte1 = CodecUtil.decode(paramString2);
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramString1.getBytes(), "AES");
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // the IV is the first block of the message
      int i = localCipher.getBlockSize();
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec, new IvParameterSpec(arrayOfByte1, 0, i));
      // Only the bytes after the IV are decrypted. The plaintext is read back as UTF-8, matching
      // the encoding step.
      byte[] arrayOfByte3 = localCipher.doFinal(arrayOfByte1, i, arrayOfByte1.length - i);
      return new String(arrayOfByte3, "UTF-8");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * A random UUID with its hyphens removed, which is 32 lowercase hex characters.
   */
  public static String generateUuid()
  {
    return UUID.randomUUID().toString().replace("-", "");
  }
  
  /**
   * 17 digits, yyyyMMddHHmmssSSS, in the device's default time zone.
   */
  public static String formatNow()
  {
    return formatTimeMillis(new Date().getTime());
  }
  
  public static String getTodayDate()
  {
    return formatDate("yyyyMMdd", new Date());
  }
  
  public static String formatNowToHour()
  {
    return formatDate("yyyyMMddHH", new Date());
  }
  
  /**
   * Only a 13-character string is taken as epoch milliseconds and reformatted to the 17-digit
   * form. Other non-empty strings come back unchanged. A 13-character string that is not a number
   * becomes "", as do null and "".
   */
  public static String formatTimeString(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      if (paramString.length() == 13)
      {
        try
        {
          paramString = formatTimeMillis(Long.parseLong(paramString));
        }
        catch (Exception localException)
        {
          Logger.warn("time format error");
          paramString = "";
        }
      }
    }
    else {
      paramString = "";
    }
    return paramString;
  }
  
  public static String formatDateYyyyMMdd(Date paramDate)
  {
    return formatDate("yyyyMMdd", paramDate);
  }
  
  /**
   * A Calendar in the default zone turns the milliseconds into a Date that formatDate can use.
   */
  private static String formatTimeMillis(long paramLong)
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTimeInMillis(paramLong);
    return formatDate("yyyyMMddHHmmssSSS", localCalendar.getTime());
  }
  
  /**
   * Returns null for a null date or an empty pattern. A new SimpleDateFormat is made per call, so
   * concurrent callers share no formatter state.
   */
  private static String formatDate(String paramString, Date paramDate)
  {
    if ((paramDate != null) && (!TextUtils.isEmpty(paramString)))
    {
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(paramString);
      return localSimpleDateFormat.format(paramDate);
    }
    return null;
  }
  
  /**
   * Never returns null: empty or unparsable input gives an empty map. Only the top level is read,
   * and values are stored as their toString text.
   */
  public static Map parseJsonToMap(String paramString)
  {
    Map localHashMap = new HashMap();
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        localHashMap = jsonToMap(localJSONObject);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return localHashMap;
  }
  
  /**
   * Drops everything up to the first space, which is the scheme, then splits the rest on commas. A
   * part becomes an entry only when it contains =" after its first character: the key is the text
   * before it and the value is the rest with every quote removed. Keys are not trimmed. For
   * example, a header whose parameters are realm="a", nonce="b" gives realm=a and " nonce"=b.
   * Returns null for empty input or when nothing follows the space.
   */
  public static Map parseAuthHeader(String paramString)
  {
    HashMap localHashMap = null;
    if (!TextUtils.isEmpty(paramString))
    {
      String str1 = paramString.substring(1 + paramString.indexOf(" "));
      if (!TextUtils.isEmpty(str1))
      {
        localHashMap = new HashMap();
        String[] arrayOfString = str1.split(",");
        int i = 0;
        int j = arrayOfString.length;
        while (i < j)
        {
          String str2 = arrayOfString[i];
          if (str2.contains("="))
          {
            int k = str2.indexOf("=\"");
            // Parts written as name=value without a quote, or that start with =", are skipped.
            if (k > 0)
            {
              String str3 = str2.substring(0, k);
              String str4 = str2.substring(k + 2);
              if (!TextUtils.isEmpty(str4)) {
                str4 = str4.replace("\"", "");
              }
              localHashMap.put(str3, str4);
            }
          }
          i++;
        }
      }
    }
    return localHashMap;
  }
  
  /**
   * A nested object or array is stored as its JSON text, and JSON null as the string "null". If an
   * exception occurs partway, the entries read so far are kept.
   */
  private static Map jsonToMap(JSONObject paramJSONObject)
  {
    HashMap localHashMap = new HashMap();
    if (paramJSONObject.length() > 0)
    {
      Iterator localIterator = paramJSONObject.keys();
      try
      {
        while (localIterator.hasNext())
        {
          String str = (String)localIterator.next();
          Object localObject = paramJSONObject.get(str);
          localHashMap.put(str, localObject.toString());
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return localHashMap;
  }
  
  /**
   * No IV travels with the message. The key string's bytes serve as both the key spec and the IV
   * spec, so the key must be exactly 16 bytes, the IV length. Any other length, bad input or
   * padding error returns null. The plaintext is decoded with the platform default charset.
   */
  public static String aesDecryptWithKey(String paramString1, String paramString2)
  {
    try
    {
      SecretKeySpec localSecretKeySpec = new SecretKeySpec(paramString1.getBytes(), "AES");
      IvParameterSpec localIvParameterSpec = new IvParameterSpec(paramString1.getBytes());
      Cipher localCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      localCipher.init(Cipher.DECRYPT_MODE, localSecretKeySpec, localIvParameterSpec);
      return new String(localCipher.doFinal(CodecUtil.decode(paramString2)));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Characters at indexes 3 to 6 become '*' and the rest are kept. "abcdefghijk" becomes
   * "abc****hijk", a 5-character "abcde" becomes "abc**", and strings of 3 or fewer characters
   * come back unchanged. Empty input gives null.
   */
  public static String maskPhoneNumber(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return null;
    }
    StringBuffer localStringBuffer = new StringBuffer();
    for (int i = 0; i < paramString.length(); i++) {
      if ((i < 3) || (i > 6)) {
        localStringBuffer.append(paramString.charAt(i));
      } else {
        localStringBuffer.append('*');
      }
    }
    return localStringBuffer.toString();
  }
  
  /**
   * On API 22 and up, the phone count and per-slot device IDs are read through reflection, so
   * entries may be null. A count of 0 or less, or any reflection failure, falls back to a
   * one-element array from getImei.
   */
  private static String[] getDeviceIds(Context paramContext)
  {
    String[] arrayOfString;
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
      {
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        int i = ((Integer)localTelephonyManager.getClass().getMethod("getPhoneCount").invoke(localTelephonyManager)).intValue();
        if (i <= 0)
        {
          arrayOfString = new String[] { getImei(paramContext) };
        }
        else
        {
          arrayOfString = new String[i];
          Method localMethod = localTelephonyManager.getClass().getMethod("getDeviceId", int.class);
          for (int j = 0; j < i; j++) {
            arrayOfString[j] = ((String)localMethod.invoke(localTelephonyManager, j));
          }
        }
      }
      else
      {
        arrayOfString = new String[] { getImei(paramContext) };
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      arrayOfString = new String[] { getImei(paramContext) };
    }
    return arrayOfString;
  }
  
  /**
   * The device IDs are joined with the separator only between items, so ["a","b"] with "," gives
   * "a,b". Null entries are written as the text null.
   */
  private static String joinDeviceIds(Context paramContext, String paramString)
  {
    String[] arrayOfString = getDeviceIds(paramContext);
    String str = "";
    for (int i = 0; i < arrayOfString.length; i++)
    {
      str = str + arrayOfString[i];
      if (i + 1 < arrayOfString.length) {
        str = str + paramString;
      }
    }
    return str;
  }
  
  /**
   * Maps the operator type from getOperatorTypeBySim (1, 2 or 3) to its configured destination.
   * Any other value yields null, which sendDataSms treats as "not supported".
   */
  public static String getDatasmsDst(int paramInt)
  {
    String str;
    if (paramInt == 2)
    {
      Logger.debug("use CUCC datasms dst");
      str = SsoConfig.cuccSmsDestination;
    }
    else if (paramInt == 3)
    {
      Logger.debug("use CTCC datasms dst");
      str = SsoConfig.ctccSmsDestination;
    }
    else if (paramInt == 1)
    {
      Logger.debug("use CMCC datasms dst");
      str = SsoConfig.cmccSmsDestination;
    }
    else
    {
      str = null;
    }
    return str;
  }
  
  /**
   * Only fields declared directly on paramClass are found, not inherited ones. Pass null as
   * paramObject for a static field. Lookup and access exceptions go to the caller.
   */
  public static Object getFieldValue(Object paramObject, Class paramClass, String paramString)
    throws IllegalAccessException, NoSuchFieldException
  {
    Field localField = paramClass.getDeclaredField(paramString);
    localField.setAccessible(true);
    return localField.get(paramObject);
  }
  
  /**
   * paramInt is a 1-based SIM slot number. The first active subscription in that slot gets a
   * per-subscription SmsManager, and the payload is sent as a data SMS to port 2000 with
   * paramPendingIntent as the sent intent and no delivery intent. True means only that the message
   * was handed over. No matching slot, a null manager, a missing destination or any exception
   * gives false.
   */
  public static boolean sendDataSms(Context paramContext, int paramInt, byte[] paramArrayOfByte, PendingIntent paramPendingIntent)
  {
    if (!hasPermission(paramContext, Manifest.permission.SEND_SMS)) {
      return false;
    }
    try
    {
      Object localObject1 = Class.forName("android.telephony.SubscriptionManager").getMethod("from", Context.class).invoke(null, paramContext);
      List localList = (List)localObject1.getClass().getMethod("getActiveSubscriptionInfoList").invoke(localObject1);
      for (Object localObject2 : localList)
      {
        // Platform slot indexes start at 0, so adding 1 lines them up with the caller's 1-based
        // slot.
        if (((Integer)localObject2.getClass().getMethod("getSimSlotIndex").invoke(localObject2)).intValue() + 1 != paramInt) {
          continue;
        }
        int i = ((Integer)localObject2.getClass().getMethod("getSubscriptionId").invoke(localObject2)).intValue();
        Logger.info("sending sms using subid: " + i);
        Object localSmsManager = SmsManager.class.getMethod("getSmsManagerForSubscriptionId", int.class).invoke(null, i);
        if (localSmsManager != null)
        {
          // The same 1-based slot picks the operator type, whose destination comes from
          // getDatasmsDst.
          String str = getDatasmsDst(getOperatorTypeBySim(paramContext, paramInt));
          if (TextUtils.isEmpty(str))
          {
            Logger.warn("data sms not supported for this sim card.");
            return false;
          }
          localSmsManager.getClass()
            .getMethod("sendDataMessage", String.class, String.class, short.class, byte[].class, PendingIntent.class, PendingIntent.class)
            .invoke(localSmsManager, str, null, (short)2000, paramArrayOfByte, paramPendingIntent, null);
          return true;
        }
        // Reached only when getSmsManagerForSubscriptionId returned null. The loop stops and the
        // method returns false.
        break;
      }
      return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }
  
  /**
   * Needs both a non-empty IMSI list, which in turn needs READ_PHONE_STATE, and SIM_STATE_READY.
   * Without the permission the list is empty, so the result is false.
   */
  public static boolean isSimReady(Context paramContext)
  {
    boolean bool = false;
    TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
    if (TextUtils.isEmpty(getImsiList(paramContext))) {
      return bool;
    }
    if (localTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
      bool = true;
    }
    return bool;
  }
  
  /**
   * paramInt is a slot number, with -1 meaning "use getDefaultSimIndex". Slots 1 and up map to
   * list indexes 0 and up, and 0 stays 0. The first two characters of that SIM's IMSI are compared
   * with those of the network operator code. For IMSI "12345..." and operator "12399", "12" equals
   * "12", so the result is true.
   */
  public static boolean isSimOperatorMatch(Context paramContext, int paramInt)
  {
    if (!isSimReady(paramContext)) {
      return false;
    }
    String str1 = ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
    if ((TextUtils.isEmpty(str1)) || (str1.length() < 3)) {
      // An unknown or too-short network operator counts as a match and returns true, not false.
      return true;
    }
    if (paramInt == -1) {
      paramInt = getDefaultSimIndex(paramContext);
    }
    if (paramInt < 0) {
      return false;
    }
    if (paramInt > 0) {
      paramInt--;
    }
    List localList = getSimInfoList(paramContext);
    if ((localList == null) || (localList.size() <= paramInt) || (localList.get(paramInt) == null)
        || (TextUtils.isEmpty(((SimInfo)localList.get(paramInt)).getImsi()))) {
      return false;
    }
    String str2 = ((SimInfo)localList.get(paramInt)).getImsi();
    if (str2.length() < 3) {
      return false;
    }
    return str2.substring(0, 2).equals(str1.substring(0, 2));
  }
  
  /**
   * Calls a hidden method through reflection. Any failure assumes mobile data is on and returns
   * true.
   */
  public static boolean isMobileDataEnabled(Context paramContext)
  {
    boolean bool;
    ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    try
    {
      Method localMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
      localMethod.setAccessible(true);
      bool = ((Boolean)localMethod.invoke(localConnectivityManager)).booleanValue();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      bool = true;
    }
    return bool;
  }
  
  /**
   * getSimInfoList must run first, since it sets SimInfo's default data SIM. With no SIMs the
   * result is -1, and any value below -1 is raised to -1.
   */
  public static int getSimIndexFromCache(Context paramContext)
  {
    int i = -1;
    if (getSimInfoList(paramContext).size() > 0)
    {
      i = SimInfo.getDefaultDataSim();
      if (i < -1) {
        i = -1;
      }
    }
    return i;
  }
  
  /**
   * With one IMSI the result is 0 only if SimOperatorHelper.isCmcc accepts it, and -1 otherwise.
   * With several, the default-data IMSI decides: if isCmcc accepts it, getDataSimIndex is used; if
   * not, the helper's preferred index is used. A comma in getImsiList is the sign of more than one
   * SIM.
   */
  public static int getDefaultSimIndex(Context paramContext)
  {
    int i = -1;
    SimOperatorHelper localSimOperatorHelper = new SimOperatorHelper(paramContext);
    String str = getImsiList(paramContext);
    if (!TextUtils.isEmpty(str))
    {
      if (!str.contains(","))
      {
        if (SimOperatorHelper.isCmcc(str)) {
          i = 0;
        }
      }
      else
      {
        i = SimOperatorHelper.isCmcc(getDefaultImsi(paramContext)) ? getDataSimIndex(paramContext) : localSimOperatorHelper.getPreferredSimIndex();
      }
    }
    return i;
  }
  
  /**
   * A single IMSI gives 0. In the multi-SIM case the result is the cached 1-based default slot,
   * and its IMSI at list position slot-1 must pass isCmcc unless SsoConfig.skipOperatorCheck is
   * set. For IMSIs "A,B" with default slot 2 and B accepted, the result is 2. Otherwise it is -1.
   */
  public static int getDataSimIndex(Context paramContext)
  {
    int i = -1;
    String str = getImsiList(paramContext);
    if (!TextUtils.isEmpty(str))
    {
      if (!str.contains(","))
      {
        if ((SsoConfig.skipOperatorCheck) || (SimOperatorHelper.isCmcc(str))) {
          i = 0;
        }
      }
      else
      {
        int j = getSimIndexFromCache(paramContext);
        if ((j > 0) && ((SsoConfig.skipOperatorCheck) || (SimOperatorHelper.isCmcc(str.split(",")[(j - 1)])))) {
          i = j;
        }
      }
    }
    return i;
  }
  
  // 1: CMCC, 2: CUCC, 3: CTCC, -1: unknown
  public static int getOperatorTypeBySim(Context paramContext, int paramInt)
  {
    int i = -1;
    String str = getImsiList(paramContext);
    if ((paramInt >= 0) && (!TextUtils.isEmpty(str)))
    {
      String[] arrayOfString = str.split(",");
      Logger.debug("imsis: " + str);
      // Slot 0 is allowed only with exactly one IMSI, and it is then treated as slot 1. With two
      // IMSIs, slot 0 gives -1. A slot above the IMSI count also gives -1.
      if ((arrayOfString.length >= paramInt) && ((arrayOfString.length <= 1) || (paramInt != 0)))
      {
        if ((arrayOfString.length == 1) && (paramInt == 0)) {
          paramInt++;
        }
        if (SimOperatorHelper.isCmcc(arrayOfString[(paramInt - 1)])) {
          i = 1;
        } else if (SimOperatorHelper.isCucc(arrayOfString[(paramInt - 1)])) {
          i = 2;
        } else if (SimOperatorHelper.isCtcc(arrayOfString[(paramInt - 1)])) {
          i = 3;
        }
      }
    }
    return i;
  }
  
  /**
   * SimInfo's default data SIM is 0 for a single SIM or a 1-based slot otherwise, so 0 and 1 both
   * pick list index 0. Null when there are no SIMs or the stored value is out of range.
   */
  public static String getDefaultImsi(Context paramContext)
  {
    List localList = getSimInfoList(paramContext);
    if (localList.size() <= 0) {
      return null;
    }
    int i = SimInfo.getDefaultDataSim();
    if ((i >= 0) && (i <= localList.size())) {
      return ((SimInfo)localList.get(i > 0 ? i - 1 : i)).getImsi();
    }
    return null;
  }
  
  /**
   * Builds and caches one SimInfo per active subscription, each with its subscription id, IMSI and
   * 1-based slot, and records the default data SIM's slot in SimInfo. On API 22 and up it works
   * through SubscriptionManager by reflection. If that yields nothing, it falls back to the single
   * getImsi value with slot 0. The cached list is returned shared, so callers must not change it.
   */
  public static List getSimInfoList(Context paramContext)
  {
    List localArrayList;
    if (simInfoCache != null)
    {
      localArrayList = simInfoCache;
    }
    else
    {
      localArrayList = new ArrayList();
      if (hasPermission(paramContext, Manifest.permission.READ_PHONE_STATE))
      {
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
          {
            Object localObject1 = Class.forName("android.telephony.SubscriptionManager").getMethod("from", Context.class).invoke(null, paramContext);
            // The default data subscription getter has one name above API 23 and another up to it.
            String str = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? "getDefaultDataSubscriptionId" : "getDefaultDataSubId";
            int i = ((Integer)localObject1.getClass().getMethod(str).invoke(localObject1)).intValue();
            List localList = (List)localObject1.getClass().getMethod("getActiveSubscriptionInfoList").invoke(localObject1);
            if ((localList != null) && (localList.size() > 0))
            {
              SimInfo[] arrayOfSimInfo = new SimInfo[localList.size()];
              for (Object localObject2 : localList)
              {
                SimInfo localSimInfo = new SimInfo();
                int j = ((Integer)localObject2.getClass().getMethod("getSubscriptionId").invoke(localObject2)).intValue();
                localSimInfo.setSubId("" + j);
                localSimInfo.setImsi("" + (String)localTelephonyManager.getClass().getMethod("getSubscriberId", int.class)
                    .invoke(localTelephonyManager, Integer.valueOf(j)));
                int k = ((Integer)localObject2.getClass().getMethod("getSimSlotIndex").invoke(localObject2)).intValue() + 1;
                localSimInfo.setSlotIndex(k);
                if (j == i) {
                  SimInfo.setDefaultDataSim(k);
                }
                // A single subscription always goes to index 0, whatever its slot. With more than
                // one, each entry is placed at slot-1, so the list follows slot order.
                if (arrayOfSimInfo.length == 1)
                {
                  arrayOfSimInfo[0] = localSimInfo;
                  continue;
                }
                arrayOfSimInfo[(k - 1)] = localSimInfo;
              }
              // Arrays.asList gives a fixed-size list. It is non-empty here, so the fallback add
              // below never runs on it.
              localArrayList = Arrays.asList(arrayOfSimInfo);
            }
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          Logger.error("++++ get sim info FAILED...");
        }
        // Reached when the SubscriptionManager path found nothing, failed, or the platform is
        // older than API 22.
        if (localArrayList.size() <= 0)
        {
          String str2 = getImsi(paramContext);
          if (!TextUtils.isEmpty(str2))
          {
            SimInfo localSimInfo2 = new SimInfo();
            localSimInfo2.setSubId("0");
            localSimInfo2.setImsi(str2);
            localSimInfo2.setSlotIndex(0);
            localArrayList.add(localSimInfo2);
          }
        }
        // With exactly one SIM, the default data SIM is forced to 0, the single-SIM value the
        // index helpers expect.
        if (localArrayList.size() == 1) {
          SimInfo.setDefaultDataSim(0);
        }
        // The cache is set even when the list is empty, so later calls return that empty list
        // until clearSimInfoCache runs.
        simInfoCache = localArrayList;
      }
    }
    return localArrayList;
  }
  
  /**
   * Only the list is dropped. SimInfo's default data SIM keeps its value until the next
   * getSimInfoList call sets it again.
   */
  public static void clearSimInfoCache()
  {
    simInfoCache = null;
  }
  
  /**
   * The preference under paramString holds comma-joined values. The result is null when the
   * context or key is missing or nothing is stored.
   */
  public static String[] queryAppInfo(Context paramContext, String paramString)
  {
    if ((paramContext != null) && (!TextUtils.isEmpty(paramString)))
    {
      String str = PrefsUtil.getString(paramContext, paramString, null);
      Logger.info("appinfo query========================" + str);
      if (str != null) {
        return str.split(",");
      }
    }
    return null;
  }
  
  public static String getQueryAppPsdUrl(AuthType paramAuthType)
  {
    return getHostForAuthType(paramAuthType) + "/client/queryAppPsd";
  }
  
  /**
   * Unlike the other URL builders, this one always uses SsoConfig.authHost, whatever the auth
   * type.
   */
  public static String getAuthRequestUrl()
  {
    return SsoConfig.authHost + "/client/authRequest";
  }
  
  public static String getCkRequestUrl(AuthType paramAuthType)
  {
    return getHostForAuthType(paramAuthType) + "/client/ckRequest";
  }
  
  /**
   * GBA, WAP, HS, DUP and UP each pick their configured host. Any other type, including NULL, gets
   * the default host. paramAuthType must not be null, because name() is read first.
   */
  private static String getHostForAuthType(AuthType paramAuthType)
  {
    Logger.debug("get host : " + paramAuthType.name());
    if (paramAuthType == AuthType.SSO_AUTH_TYPE_NUM_GBA) {
      return SsoConfig.defaultHost;
    }
    if (paramAuthType == AuthType.SSO_AUTH_TYPE_NUM_WAP) {
      return SsoConfig.wapHost;
    }
    if (paramAuthType == AuthType.SSO_AUTH_TYPE_NUM_HS) {
      return SsoConfig.smsHost;
    }
    if (paramAuthType == AuthType.SSO_AUTH_TYPE_NUM_DUP) {
      return SsoConfig.dupHost;
    }
    if (paramAuthType == AuthType.SSO_AUTH_TYPE_NUM_UP) {
      return SsoConfig.upHost;
    }
    return SsoConfig.defaultHost;
  }
  
  public static String getUpdateKsUrl(AuthType paramAuthType)
  {
    return getHostForAuthType(paramAuthType) + "/client/updateKs";
  }
  
  public static String getQueryUpgradeUrl(AuthType paramAuthType)
  {
    return getHostForAuthType(paramAuthType) + "/client/queryUpgrade";
  }
  
  public static String getUserManageUrl(String paramString1, String paramString2)
  {
    String str;
    // Only the pair "VC" with "3" uses the DUP host. Every other combination uses the default
    // host.
    if (("VC".equals(paramString1)) && ("3".equals(paramString2))) {
      str = SsoConfig.dupHost;
    } else {
      str = SsoConfig.defaultHost;
    }
    return str + "/client/userManage";
  }
  
  /**
   * The same test getNetworkType uses for its 1 result, with a log line on the negative case.
   */
  public static boolean isNetworkAvailable(Context paramContext)
  {
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if ((localNetworkInfo != null) && (localNetworkInfo.isAvailable())) {
      return true;
    }
    Logger.info("network is inavailabe");
    return false;
  }
  
  public static String getLocalIpAddress()
  {
    try
    {
      Enumeration<NetworkInterface> localEnumeration = NetworkInterface.getNetworkInterfaces();
      while (localEnumeration.hasMoreElements())
      {
        Enumeration<InetAddress> localEnumeration2 = localEnumeration.nextElement().getInetAddresses();
        while (localEnumeration2.hasMoreElements())
        {
          InetAddress localInetAddress = localEnumeration2.nextElement();
          if ((!(localInetAddress instanceof Inet6Address)) && (!"127.0.0.1".equals(localInetAddress.getHostAddress()))) {
            return localInetAddress.getHostAddress();
          }
        }
      }
    }
    catch (SocketException localSocketException)
    {
      Logger.warn("SocketException");
    }
    return null;
  }
  
  /**
   * Uses substring matching in order, so any channel containing "wap" maps to WAP. paramString
   * must not be null.
   */
  public static AuthType getAuthTypeFromChannel(String paramString)
  {
    Logger.debug("loginTypeToSsoAuthType loginChannel: " + paramString);
    if (paramString.contains("wap")) {
      return AuthType.SSO_AUTH_TYPE_NUM_WAP;
    }
    if (paramString.contains("wapInWifi")) {
      return AuthType.SSO_AUTH_TYPE_NUM_WAP;
    }
    if (paramString.contains("datasms")) {
      return AuthType.SSO_AUTH_TYPE_NUM_HS;
    }
    if (paramString.contains("mannal")) {
      return AuthType.SSO_AUTH_TYPE_NUM_UP;
    }
    return AuthType.SSO_AUTH_TYPE_NUM_NULL;
  }
  
  /**
   * tokenChannel, if present, decides everything. Otherwise nextcommandid overrides commandid, and
   * a missing commandid reads as 0. Command 3 is resolved by logintype, 5 gives UP, 6 gives DUP,
   * and 13 with busitype "3" gives DUP. Everything else gives NULL.
   */
  public static AuthType getAuthTypeFromBundle(Bundle paramBundle)
  {
    if (paramBundle == null)
    {
      Logger.debug("loginTypeToSsoAuthType request is null");
      return AuthType.SSO_AUTH_TYPE_NUM_NULL;
    }
    if (paramBundle.containsKey("tokenChannel")) {
      return getAuthTypeFromChannel(paramBundle.getString("tokenChannel"));
    }
    int i = paramBundle.getInt("commandid");
    if (paramBundle.containsKey("nextcommandid")) {
      i = paramBundle.getInt("nextcommandid");
    }
    Logger.debug("loginTypeToSsoAuthType commandid: " + i);
    if (i == 3)
    {
      String str = null;
      if (paramBundle.containsKey("logintype")) {
        str = paramBundle.getString("logintype");
      }
      Logger.debug("loginTypeToSsoAuthType logintype: " + str);
      if (TextUtils.isEmpty(str)) {
        return AuthType.SSO_AUTH_TYPE_NUM_NULL;
      }
      if ((str.contains("wap")) || (str.contains("wapInWifi")))
      {
        Logger.debug("loginTypeToSsoAuthType logintype:  SSO_AUTH_TYPE_NUM_WAP");
        return AuthType.SSO_AUTH_TYPE_NUM_WAP;
      }
      if (str.contains("datasms")) {
        return AuthType.SSO_AUTH_TYPE_NUM_HS;
      }
      if (str.contains("mannal")) {
        return AuthType.SSO_AUTH_TYPE_NUM_UP;
      }
    }
    // A command 3 whose logintype matches nothing reaches this point, fails every later test and
    // ends as NULL.
    if (i == 5) {
      return AuthType.SSO_AUTH_TYPE_NUM_UP;
    }
    if (i == 6) {
      return AuthType.SSO_AUTH_TYPE_NUM_DUP;
    }
    if ((i == 13) && (paramBundle.containsKey("busitype")) && ("3".equals(paramBundle.getString("busitype")))) {
      return AuthType.SSO_AUTH_TYPE_NUM_DUP;
    }
    Logger.debug("loginTypeToSsoAuthType logintype:  SSO_AUTH_TYPE_NUM_NULL");
    return AuthType.SSO_AUTH_TYPE_NUM_NULL;
  }
  
  /**
   * Any IMSI list containing a comma counts as 2, so three or more SIMs are also reported as 2.
   */
  public static int getSimCount(Context paramContext)
  {
    String str = getImsiList(paramContext);
    if (TextUtils.isEmpty(str)) {
      return 0;
    }
    if (!str.contains(",")) {
      return 1;
    }
    return 2;
  }
  
  /**
   * The caller owns the returned process and its streams. Null means exec threw.
   */
  public static Process execCommand(String paramString)
  {
    try
    {
      return Runtime.getRuntime().exec(paramString);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }
  
  /**
   * Null without READ_PHONE_STATE or when the platform call throws.
   */
  public static String getImei(Context paramContext)
  {
    if (!hasPermission(paramContext, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    try
    {
      return ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
    catch (Exception localException)
    {
      Logger.debug("getIMEI() failed...");
    }
    return null;
  }
  
  /**
   * Null without READ_PHONE_STATE or when the platform call throws. getSimInfoList uses this as
   * its single-SIM fallback.
   */
  public static String getImsi(Context paramContext)
  {
    if (!hasPermission(paramContext, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    try
    {
      return ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }
    catch (Exception localException)
    {
      Logger.error("++++ get sim imsi FAILED...");
    }
    return null;
  }
  
  /**
   * Each value is concatenated with "", so a null from any collector is stored as the text null.
   * loc_info holds the location object's JSON text, not a nested object. The SSID goes through
   * CodecUtil.encode. If an exception occurs, the keys put so far are kept.
   */
  public static JSONObject buildDeviceInfoJson(Context paramContext)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("os", "AndroidV" + Build.VERSION.SDK_INT);
      localJSONObject.put("dev_model", "" + Build.MODEL);
      localJSONObject.put("cpuid", "" + getCpuSerial());
      localJSONObject.put("imei", "" + joinDeviceIds(paramContext, ","));
      localJSONObject.put("dev_mac", "" + getDeviceMac(paramContext));
      localJSONObject.put("sim_num", "" + getSimSerial(paramContext));
      localJSONObject.put("cell_id", "" + getCellId(paramContext));
      localJSONObject.put("lac", "" + getLac(paramContext));
      localJSONObject.put("mnc", "" + getMnc(paramContext));
      localJSONObject.put("wifi_mac", "" + getBssid(paramContext));
      localJSONObject.put("imsi", "" + getImsiList(paramContext));
      localJSONObject.put("wifi_ssid", CodecUtil.encode(("" + getWifiSsid(paramContext)).getBytes()));
      localJSONObject.put("loc_info", "" + getLocationJson(paramContext));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localJSONObject;
  }
  
  /**
   * Joins the IMSI of each cached SIM with commas and skips null entries, so [A, B] gives "A,B"
   * and no SIMs give "". Callers detect dual SIM by a comma in this string.
   */
  public static String getImsiList(Context paramContext)
  {
    String str = "";
    List localList = getSimInfoList(paramContext);
    for (int i = 0; i < localList.size(); i++)
    {
      SimInfo localSimInfo = (SimInfo)localList.get(i);
      str = localSimInfo != null ? str + localSimInfo.getImsi() + "," : str;
    }
    // Removes the trailing comma left by the loop. An empty result is returned as it is.
    return (str.length() > 1) && (str.endsWith(",")) ? str.substring(0, str.length() - 1) : str;
  }
  
  private static String getSimSerial(Context paramContext)
  {
    if (!hasPermission(paramContext, Manifest.permission.READ_PHONE_STATE)) {
      return null;
    }
    try
    {
      return ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
    }
    catch (Exception localException)
    {
      Logger.debug("getIccid() failed...");
    }
    return null;
  }
  
  /**
   * The cast assumes GSM cell info. A location of another type, or none at all, throws inside the
   * try and yields null.
   */
  private static String getCellId(Context paramContext)
  {
    if ((!hasPermission(paramContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (!hasPermission(paramContext, Manifest.permission.ACCESS_FINE_LOCATION))) {
      return null;
    }
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
      GsmCellLocation localGsmCellLocation = (GsmCellLocation)localTelephonyManager.getCellLocation();
      return "" + localGsmCellLocation.getCid();
    }
    catch (Exception localException)
    {
      Logger.debug("getCellId() failed...");
    }
    return null;
  }
  
  /**
   * -1 means missing permission or an exception, 0 means no cell location, and any other value is
   * the reported LAC.
   */
  private static int getLac(Context paramContext)
  {
    if ((!hasPermission(paramContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (!hasPermission(paramContext, Manifest.permission.ACCESS_FINE_LOCATION))) {
      return -1;
    }
    int i;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
      GsmCellLocation localGsmCellLocation = (GsmCellLocation)localTelephonyManager.getCellLocation();
      if (localGsmCellLocation == null)
      {
        Logger.debug("ERROR", "获取基站信息失败");
        i = 0;
      }
      else
      {
        i = localGsmCellLocation.getLac();
      }
    }
    catch (Exception localException)
    {
      Logger.debug("getLAC() failed...");
      i = -1;
    }
    return i;
  }
  
  /**
   * The first three characters of the network operator code are dropped, so "12345" gives "45".
   * Null when there is no cell location or on any exception, including a code shorter than three
   * characters.
   */
  private static String getMnc(Context paramContext)
  {
    if ((!hasPermission(paramContext, Manifest.permission.ACCESS_COARSE_LOCATION)) || (!hasPermission(paramContext, Manifest.permission.ACCESS_FINE_LOCATION))) {
      return null;
    }
    String str = null;
    try
    {
      TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
      String str2 = localTelephonyManager.getNetworkOperator();
      GsmCellLocation localGsmCellLocation = (GsmCellLocation)localTelephonyManager.getCellLocation();
      if (localGsmCellLocation == null)
      {
        Logger.debug("ERROR", "获取基站信息失败");
        str = null;
      }
      else
      {
        str = str2.substring(3);
      }
    }
    catch (Exception localException)
    {
      Logger.debug("getMNC() failed...");
      str = null;
    }
    return str;
  }
  
  /**
   * Reads the first line of the fixed wlan0 address file through a shell command, trimmed. Null
   * without ACCESS_WIFI_STATE, with no output, or on an I/O failure.
   */
  private static String getDeviceMac(Context paramContext)
  {
    String str = null;
    if (hasPermission(paramContext, Manifest.permission.ACCESS_WIFI_STATE))
    {
      Process localProcess = null;
      try
      {
        localProcess = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
        InputStreamReader localInputStreamReader = new InputStreamReader(localProcess.getInputStream());
        LineNumberReader localLineNumberReader = new LineNumberReader(localInputStreamReader);
        String str2 = localLineNumberReader.readLine();
        if (str2 != null) {
          str = str2.trim();
        }
      }
      catch (IOException localIOException)
      {
        Logger.debug("getDeviceMac() failed...");
      }
      finally
      {
        // destroying the process also closes its streams
        if (localProcess != null) {
          localProcess.destroy();
        }
      }
    }
    return str;
  }
  
  /**
   * With n = length, i = n/2 and j = (1 + n/3)/2, the method keeps [0, i-j) and [i+j, n) and puts
   * 2j stars between them. For 11 characters, i=5 and j=2, so 4 stars replace indexes 3 to 6:
   * "abc****hijk". Lengths 1 and 2 give j=0 and come back unchanged. Length 3 gives "**c". Empty
   * or null input gives "".
   */
  public static String maskMiddleHalf(String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }
    int i = paramString.length() / 2;
    int j = (1 + paramString.length() / 3) / 2;
    String str1 = paramString.substring(0, i - j);
    String str2 = paramString.substring(i + j);
    StringBuffer localStringBuffer = new StringBuffer();
    for (int k = 0; k < j << 1; k++) {
      localStringBuffer.append("*");
    }
    return str1 + localStringBuffer.toString() + str2;
  }
  
  /**
   * There is no permission check here. Any exception, and a missing connection info, both give
   * null.
   */
  private static String getBssid(Context paramContext)
  {
    try
    {
      WifiInfo localWifiInfo = ((WifiManager)paramContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      return localWifiInfo == null ? null : localWifiInfo.getBSSID();
    }
    catch (Exception localException)
    {
      Logger.debug("getMNC() failed...");
    }
    return null;
  }
  
  /**
   * The SSID is read only when getNetworkType returns 2, meaning a non-mobile connection or mobile
   * without extra info. Otherwise the result is null.
   */
  private static String getWifiSsid(Context paramContext)
  {
    if (!hasPermission(paramContext, Manifest.permission.ACCESS_WIFI_STATE)) {
      return null;
    }
    if (getNetworkType(paramContext) != 2) {
      return null;
    }
    try
    {
      return ((WifiManager)paramContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
    }
    catch (Exception localException)
    {
      Logger.debug("getSSID() failed...");
    }
    return null;
  }
  
  /**
   * Scans at most 99 lines of the CPU info for one containing "Serial" and returns the trimmed
   * text after its first colon. If no such line exists, or reading fails, the fixed default string
   * is returned.
   */
  private static String getCpuSerial()
  {
    String str1 = "0000000000000000";
    Process localProcess = null;
    try
    {
      localProcess = Runtime.getRuntime().exec("cat /proc/cpuinfo");
      InputStreamReader localInputStreamReader = new InputStreamReader(localProcess.getInputStream());
      LineNumberReader localLineNumberReader = new LineNumberReader(localInputStreamReader);
      for (int i = 1; i < 100; i++)
      {
        String str2 = localLineNumberReader.readLine();
        if (str2 == null) {
          return str1;
        }
        if (str2.indexOf("Serial") >= 0)
        {
          String str3 = str2.substring(1 + str2.indexOf(":"), str2.length());
          return str3.trim();
        }
      }
      return str1;
    }
    catch (IOException localIOException)
    {
      Logger.debug("getCPUSerial() failed...");
    }
    finally
    {
      // destroying the process also closes its streams
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return str1;
  }
  
  /**
   * Reads Build.CPU_ABI by reflection. Only when that is empty and the API is 22 or higher does it
   * fall back to the first SUPPORTED_ABIS entry. Each known ABI name maps to the short tag
   * returned below. An unknown ABI, or a failed fallback read, gives null.
   */
  public static String getCpuAbi()
  {
    String str1;
    try
    {
      str1 = (String)Build.class.getDeclaredField("CPU_ABI").get(null);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      str1 = null;
    }
    if ((TextUtils.isEmpty(str1)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1))
    {
      try
      {
        Field localField = Build.class.getDeclaredField("SUPPORTED_ABIS");
        str1 = ((String[])localField.get(null))[0];
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
        Logger.error("can't get CPU_ABI... " + str1);
        return null;
      }
    }
    if ("arm64-v8a".equals(str1)) {
      return "arm64";
    }
    if ("armeabi".equals(str1)) {
      return "arm32";
    }
    if ("armeabi-v7a".equals(str1)) {
      return "amv7a";
    }
    if ("mips".equals(str1)) {
      return "mips32";
    }
    if ("mips64".equals(str1)) {
      return "mips64";
    }
    if ("x86".equals(str1)) {
      return "x8632";
    }
    if ("x86_64".equals(str1)) {
      return "x8664";
    }
    Logger.error("can't get CPU_ABI... " + str1);
    return null;
  }
  
  public static String getAndroidId(Context paramContext)
  {
    return Settings.Secure.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  // 0: clean, 1: rooted or hook framework present, 2: both
  public static int getRootLevel(Context paramContext)
  {
    // The shell probe runs first. The system-property probe runs only when the shell finds
    // nothing. The hook check at the end always runs and can add 1 on top of the root result.
    int i = 1;
    int j;
    if (isRootedByShell())
    {
      Logger.debug("ROOT find: chckRootWithShell");
      j = 1;
    }
    else if (isRootedBySysProp())
    {
      Logger.debug("ROOT find: checkRootWithSysProp");
      j = 1;
    }
    else
    {
      j = 0;
    }
    if (j == 0) {
      i = 0;
    }
    return isHookFrameworkInstalled(paramContext) ? i + 1 : i;
  }
  
  /**
   * First looks through installed packages for the two names below, then checks this process's
   * memory maps, then its stack. Any exception while checking gives false.
   */
  public static boolean isHookFrameworkInstalled(Context paramContext)
  {
    try
    {
      Iterator<ApplicationInfo> localIterator = paramContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).iterator();
      boolean bool = false;
      while (localIterator.hasNext())
      {
        ApplicationInfo localApplicationInfo = localIterator.next();
        if (localApplicationInfo.packageName.equals("de.robv.android.xposed.installer"))
        {
          Logger.debug("HookChecker", "Xposed found on the system.");
          bool = true;
          break;
        }
        if (localApplicationInfo.packageName.equals("com.saurik.substrate"))
        {
          Logger.debug("HookChecker", "Substrate found on the system.");
          bool = true;
          break;
        }
      }
      if ((bool) || (isHookDetectedInMaps()) || (isHookedByStackTrace())) {
        return true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }
  
  // looks for hook framework libraries mapped into this process
  private static boolean isHookDetectedInMaps()
  {
    try
    {
      // A set removes duplicates, because the same library is mapped in several regions. The path
      // is the last space-separated token of each .so or .jar line.
      Set localHashSet = new HashSet();
      String str1 = "/proc/" + android.os.Process.myPid() + "/maps";
      FileReader localFileReader = new FileReader(str1);
      BufferedReader localBufferedReader = new BufferedReader(localFileReader);
      for (;;)
      {
        String str2 = localBufferedReader.readLine();
        if (str2 == null) {
          break;
        }
        if ((str2.endsWith(".so")) || (str2.endsWith(".jar"))) {
          localHashSet.add(str2.substring(1 + str2.lastIndexOf(" ")));
        }
      }
      localBufferedReader.close();
      Iterator localIterator = localHashSet.iterator();
      while (localIterator.hasNext())
      {
        String str3 = (String)localIterator.next();
        if (str3.contains("com.saurik.substrate"))
        {
          Logger.debug("HookChecker", "Substrate shared object found: " + str3);
          return true;
        }
        if (str3.contains("XposedBridge.jar"))
        {
          Logger.debug("HookChecker", "Xposed JAR found: " + str3);
          return true;
        }
      }
    }
    catch (Exception localException)
    {
      // A failure to read the maps file is logged and counts as no hook found.
      Logger.debug("HookChecker", localException.toString());
    }
    return false;
  }
  
  // inspects the current call stack for frames injected by hook frameworks
  private static boolean isHookedByStackTrace()
  {
    int i = 0;
    Exception localException = new Exception("findhook");
    StackTraceElement[] arrayOfStackTraceElement = localException.getStackTrace();
    int j = arrayOfStackTraceElement.length;
    for (int k = 0; k < j; k++)
    {
      StackTraceElement localStackTraceElement = arrayOfStackTraceElement[k];
      // The counter goes up only on ZygoteInit frames, because && skips ++i otherwise. A second
      // ZygoteInit frame in one stack counts as detection.
      if ((localStackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) && (++i == 2))
      {
        Logger.debug("HookChecker", "Substrate is active on the device.");
        return true;
      }
      if ((localStackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")) && (localStackTraceElement.getMethodName().equals("invoked")))
      {
        Logger.debug("HookChecker", "A method on the stack trace has been hooked using Substrate.");
        return true;
      }
      if ((localStackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")) && (localStackTraceElement.getMethodName().equals("main")))
      {
        Log.d("", "Xposed is active on the device.");
        return true;
      }
      if ((localStackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge")) && (localStackTraceElement.getMethodName().equals("handleHookedMethod")))
      {
        Logger.debug("HookChecker", "A method on the stack trace has been hooked using Xposed.");
        return true;
      }
    }
    return false;
  }
  
  /**
   * The permission must be declared in the manifest. On API 23 and up, when the app targets 23 or
   * higher, it must also be granted at run time; below that, declaring it is enough.
   */
  public static boolean hasPermission(Context paramContext, String paramString)
  {
    boolean bool = false;
    if (hasDeclaredPermission(paramContext, paramString))
    {
      int i = paramContext.getApplicationInfo().targetSdkVersion;
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (i >= Build.VERSION_CODES.M) && (paramContext.checkSelfPermission(paramString) != PackageManager.PERMISSION_GRANTED)) {
        Logger.warn("permission[" + paramString + "] not granted");
      } else {
        bool = true;
      }
    }
    return bool;
  }
  
  /**
   * Looks for the permission in this package's requested-permission list. It is false when the
   * list is absent. If the lookup throws, the result is true, leaving the decision to the runtime
   * check in hasPermission.
   */
  private static boolean hasDeclaredPermission(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString)) {
      return false;
    }
    try
    {
      String[] arrayOfString = paramContext.getPackageManager().getPackageInfo(paramContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
      if (arrayOfString != null)
      {
        for (String str : arrayOfString) {
          if (paramString.equals(str)) {
            return true;
          }
        }
        return false;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return true;
    }
    return false;
  }
  
  /**
   * Any output line from "which su" counts as rooted. A failed exec or read counts as not rooted.
   * The reader is closed in finally.
   */
  private static boolean isRootedByShell()
  {
    BufferedReader localBufferedReader = null;
    try
    {
      Process localProcess = execCommand("which su");
      if (localProcess == null) {
        return false;
      }
      localBufferedReader = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));
      String str2 = localBufferedReader.readLine();
      if (str2 != null) {
        return true;
      }
      return false;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }
    finally
    {
      closeQuietly(localBufferedReader);
    }
  }
  
  private static boolean isRootedBySysProp()
  {
    try
    {
      Class localClass = Class.forName("android.os.SystemProperties");
      Method localMethod = localClass.getMethod("get", String.class);
      // SystemProperties is not public API, so it is reached by reflection. ro.secure equal to "0"
      // counts as rooted.
      String str2 = (String)localMethod.invoke(null, "ro.secure");
      Log.d("checkRootWithSysProp", "secure" + str2);
      if ("0".equals(str2)) {
        return true;
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      // If the property lookup fails, the method returns false right away, without checking for su
      // files.
      return false;
    }
    // Even with a secure property, an su binary at any of these three paths counts as rooted.
    if ((new File("/system/bin/su").exists()) || (new File("/system/xbin/su").exists()) || (new File("/su/bin/su").exists()))
    {
      Log.d("checkRootWithSysProp", "su exists");
      return true;
    }
    return false;
  }
  
  /**
   * The active flag is tested and cleared under the session's lock, so when the timeout and the
   * proxy both report, only the first gets past this point. Afterwards the timer is stopped and
   * the proxy released. The caller's callback runs outside the lock.
   */
  private void onGbaCallback(Bundle paramBundle)
  {
    synchronized (this.gbaSession)
    {
      if (!this.gbaSession.isActive()) {
        return;
      }
      this.gbaSession.setActive(false);
    }
    try
    {
      this.timer.cancel();
      this.timer.purge();
      GbaProxyHolder.release(this.context);
    }
    catch (Exception localException)
    {
      // A failure while tearing down the timer or proxy is logged, and the result is still
      // delivered below.
      Logger.warn("gba callback overdue timer state invalid!");
    }
    if (this.callback != null) {
      this.callback.onResult(paramBundle);
    }
  }
  
  /**
   * The stored cache is split on a separator of ten '&' characters. It is valid only with at least
   * six parts whose first six are all non-empty; extra parts are kept. An invalid cache is erased
   * from preferences and null is returned. Since split drops trailing empty strings, an empty
   * sixth field at the end leaves five parts, and the cache is erased.
   */
  public static String[] getCachedAuthnResult(Context paramContext)
  {
    int i = 0;
    String str = PrefsUtil.getString(paramContext, AuthHelper.AUTHN_CACHE, "");
    Logger.debug("GETTING AUTHN CACHE");
    String[] arrayOfString;
    if (TextUtils.isEmpty(str))
    {
      arrayOfString = null;
    }
    else
    {
      arrayOfString = str.split("&&&&&&&&&&");
      if (arrayOfString != null)
      {
        int j = 1;
        if (arrayOfString.length < 6) {
          j = 0;
        }
        int k = 0;
        for (;;)
        {
          // The loop runs over the first min(6, length) parts. Only if it finishes without meeting
          // an empty part does i take the length verdict j.
          if ((k >= 6) || (k >= arrayOfString.length))
          {
            i = j;
            break;
          }
          if (TextUtils.isEmpty(arrayOfString[k])) {
            break;
          }
          k++;
        }
        if (i == 0)
        {
          PrefsUtil.putString(paramContext, AuthHelper.AUTHN_CACHE, "");
          Logger.warn("cache authn result is not valid");
          arrayOfString = null;
        }
        return arrayOfString;
      }
      Logger.debug("authn cache is empty");
      arrayOfString = null;
    }
    return arrayOfString;
  }
  
  /**
   * Calls getCachedAuthnResult, so reading an item can erase an invalid cache as a side effect.
   * Null for an out-of-range index.
   */
  public static String getAuthnCacheItem(Context paramContext, int paramInt)
  {
    String[] arrayOfString = getCachedAuthnResult(paramContext);
    return (arrayOfString != null) && (paramInt >= 0) && (arrayOfString.length > paramInt) ? arrayOfString[paramInt] : null;
  }
  
  /**
   * Known codes get a fixed message. Any other code yields only resultCode, because
   * buildResultJsonWithRandom drops an empty string. Passing -1 leaves randomsso out.
   */
  public static JSONObject buildErrorResult(int paramInt)
  {
    String str = "";
    switch (paramInt)
    {
    case 102001: 
      str = "ssoservice bind failed.";
      break;
    case 102202: 
      str = "app sign check failed";
      break;
    case 102203: 
      str = "input param is null";
      break;
    case 102204: 
      str = "get token is running";
      break;
    case 102302: 
      str = "ssoservice process overdued.";
      break;
    default: 
      break;
    }
    return buildResultJsonWithRandom(paramInt, str, -1L);
  }
  
  /**
   * Bundle values are copied as they are. In org.json, putting null removes the key, so a missing
   * entry is simply absent.
   */
  public static JSONObject buildUserListJson(Bundle paramBundle)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultCode", paramBundle.get("resultCode"));
      localJSONObject.put("userlist", paramBundle.get("userlist"));
      return localJSONObject;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * resultCode is always 102000. When a password is present, the username, password, operator and
   * openid ("" when null) are returned. Otherwise only the username is returned, masked as msisdn.
   * A simId outside 0 to 2 is reported as -1, and a missing simId reads as 0.
   */
  public static JSONObject buildLoginResultJson(Bundle paramBundle)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultCode", 102000);
      localJSONObject.put("passid", paramBundle.getString("passid"));
      localJSONObject.put("token", paramBundle.getString("token"));
      String str1 = paramBundle.getString("username");
      String str2 = paramBundle.getString("password");
      if (!TextUtils.isEmpty(str2))
      {
        localJSONObject.put("username", str1);
        localJSONObject.put("password", str2);
        localJSONObject.put("operator", paramBundle.getString("operator"));
        String str3 = paramBundle.getString("openid");
        localJSONObject.put("openid", str3 == null ? "" : str3);
      }
      else
      {
        localJSONObject.put("msisdn", maskMiddleHalf(str1));
      }
      int i = paramBundle.getInt("simId");
      localJSONObject.put("simId", (i != 0) && (i != 1) && (i != 2) ? -1 : i);
      Logger.info("getResultForToken finished");
    }
    catch (JSONException localJSONException)
    {
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * Any resultCode other than 102000 returns a JSON object with only resultCode. On 102000,
   * commandid chooses which builder shapes the result, and unlisted commands get the bare code
   * form.
   */
  public static JSONObject buildCallbackJson(Bundle paramBundle)
  {
    int i = paramBundle.getInt("resultCode");
    int j = paramBundle.getInt("commandid");
    Logger.info("SDK CALLBACK: commandid = " + j);
    if (102000 != i)
    {
      try
      {
        JSONObject localJSONObject3 = new JSONObject();
        localJSONObject3.put("resultCode", i);
        return localJSONObject3;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return new JSONObject();
      }
    }
    switch (j)
    {
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 16: 
    case 39: 
      return buildLoginResultJson(paramBundle);
    case 7: 
    case 8: 
      return buildUserListJson(paramBundle);
    case 9: 
      return buildResultJsonWithRandom(i, null, -1L);
    case 17: 
      return buildResultJson(i, paramBundle.getString("validcode"));
    case 35: 
      return buildResultJsonWithRandom(i, null, -1L);
    case 36: 
      return buildSimInfoJson(paramBundle);
    case 40: 
    case 41: 
    case 48: 
      return buildUpgradeJson(paramBundle);
    default: 
      return buildResultJsonWithRandom(i, null, -1L);
    }
  }
  
  /**
   * resultCode is always copied. The three optional keys appear only when the Bundle contains
   * them.
   */
  public static JSONObject buildUpgradeJson(Bundle paramBundle)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultCode", paramBundle.get("resultCode"));
      if (paramBundle.containsKey("ifsetsecuritycode")) {
        localJSONObject.put("ifsetsecuritycode", paramBundle.get("ifsetsecuritycode"));
      }
      if (paramBundle.containsKey("secdescurl")) {
        localJSONObject.put("secdescurl", paramBundle.get("secdescurl"));
      }
      if (paramBundle.containsKey("resultString")) {
        localJSONObject.put("resultString", paramBundle.getString("resultString"));
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * A null validcode leaves the key out, because org.json removes a key put with null.
   */
  public static JSONObject buildResultJson(int paramInt, String paramString)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultCode", paramInt);
      localJSONObject.put("validcode", paramString);
      return localJSONObject;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * resultString is added only when non-empty, and randomsso only when positive, so -1 leaves it
   * out.
   */
  public static JSONObject buildResultJsonWithRandom(int paramInt, String paramString, long paramLong)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("resultCode", paramInt);
      if (!TextUtils.isEmpty(paramString)) {
        localJSONObject.put("resultString", paramString);
      }
      if (paramLong > 0L) {
        localJSONObject.put("randomsso", paramLong);
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * defaultDataSimId is written when it is 0 or more. When simCount is positive, it is written
   * again with a default of 0, so a missing id then shows as 0. Malformed simInfo text throws
   * JSONException, and the keys set before it are returned.
   */
  public static JSONObject buildSimInfoJson(Bundle paramBundle)
  {
    JSONObject localJSONObject = new JSONObject();
    try
    {
      int i = paramBundle.getInt("simCount");
      localJSONObject.put("resultCode", paramBundle.getInt("resultCode"));
      localJSONObject.put("simCount", i);
      localJSONObject.put("sdkVersion", paramBundle.getInt("sdkVersion"));
      int j = paramBundle.getInt("defaultDataSimId", -1);
      if (j >= 0) {
        localJSONObject.put("defaultDataSimId", j);
      }
      if (i > 0)
      {
        localJSONObject.put("defaultDataSimId", paramBundle.getInt("defaultDataSimId"));
        String str = paramBundle.getString("simInfo");
        if (!TextUtils.isEmpty(str)) {
          localJSONObject.put("simInfo", new JSONArray(str));
        }
      }
      return localJSONObject;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      Logger.info("JSONException : " + localJSONException.getMessage());
    }
    return localJSONObject;
  }
  
  /**
   * Keys must be Strings. A non-String key throws inside the try, and the keys put before it are
   * kept. Values are stored as given.
   */
  public static JSONObject mapToJson(Map paramMap)
  {
    JSONObject localJSONObject = new JSONObject();
    if ((paramMap != null) && (paramMap.size() > 0))
    {
      Iterator localIterator = paramMap.keySet().iterator();
      try
      {
        while (localIterator.hasNext())
        {
          String str = (String)localIterator.next();
          localJSONObject.put(str, paramMap.get(str));
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    return localJSONObject;
  }
  
  /**
   * The string is epoch milliseconds. Year and month are compared with now in the default time
   * zone. Unparsable or empty input gives false.
   */
  public static boolean isSameMonthAsNow(String paramString)
  {
    if (!TextUtils.isEmpty(paramString)) {
      try
      {
        Date localDate = new Date(Long.valueOf(paramString).longValue());
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(localDate);
        int i = localCalendar.get(Calendar.MONTH);
        int j = localCalendar.get(Calendar.YEAR);
        localCalendar.setTime(new Date());
        if ((i == localCalendar.get(Calendar.MONTH)) && (j == localCalendar.get(Calendar.YEAR))) {
          return true;
        }
      }
      catch (Exception localException) {}
    }
    return false;
  }
  
  /**
   * Same input rules as isSameMonthAsNow, but day of month, month and year must all match.
   */
  public static boolean isSameDayAsNow(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        Date localDate = new Date(Long.valueOf(paramString).longValue());
        Calendar localCalendar1 = Calendar.getInstance();
        localCalendar1.setTime(localDate);
        int i = localCalendar1.get(Calendar.DAY_OF_MONTH);
        int j = localCalendar1.get(Calendar.MONTH);
        int n = localCalendar1.get(Calendar.YEAR);
        localCalendar1.setTime(new Date());
        int k = localCalendar1.get(Calendar.DAY_OF_MONTH);
        int m = localCalendar1.get(Calendar.MONTH);
        if ((i == k) && (j == m) && (n == localCalendar1.get(Calendar.YEAR))) {
          return true;
        }
      }
      catch (Exception localException) {}
    }
    return false;
  }
  
  /**
   * Blocks the calling thread: 25 waits of 500 ms allow up to 12.5 s, longer than the 10 s
   * timeout. If the timeout fires while the thread is waiting, the session goes inactive, and
   * GBAInitialize is skipped below. paramProxyCallback receives at most one result.
   */
  public final void startGbaAuth(Context paramContext, ProxyCallback paramProxyCallback, boolean paramBoolean)
  {
    // Each attempt gets a fresh session marked active. From here on, onGbaCallback has a session
    // to lock.
    this.gbaSession = new GbaSession(paramContext, this.listener);
    this.gbaSession.setActive(true);
    this.callback = paramProxyCallback;
    this.context = paramContext;
    try
    {
      // the timer made with this object is replaced: end its thread first
      this.timer.cancel();
      this.timer = new Timer();
      // After 10000 ms the timeout task runs with this instance. Whichever result reaches
      // onGbaCallback first wins.
      this.timer.schedule(new GbaTimeoutTask(this), 10000L);
      int i = 0;
      // wait for the gba proxy to come up, at most 25 rounds of 500 ms
      while (GbaProxyHolder.proxy == null)
      {
        int j = i + 1;
        if (i >= 25) {
          break;
        }
        Logger.debug("the " + j + "th wait, " + (j + 1) * 500 + "ms total");
        Thread.sleep(500L);
        i = j;
      }
      if (GbaProxyHolder.proxy == null)
      {
        Logger.debug("open gba proxy failed , start trying other types...");
        // The failure Bundle holds only success=false. If the timeout already delivered a result,
        // this call is ignored by the active gate.
        onGbaCallback(buildResultBundle(false, null, null));
        return;
      }
      // Skipped when the timeout already closed the session during the wait.
      if (this.gbaSession.isActive()) {
        GbaProxyHolder.proxy.GBAInitialize(false, this.gbaSession);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Logger.debug("gba initialize error!");
      // Any exception during setup or waiting, including an interrupted sleep, ends the attempt
      // with the same failure result.
      onGbaCallback(buildResultBundle(false, null, null));
    }
  }

}
