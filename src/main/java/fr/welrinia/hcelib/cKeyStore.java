package fr.welrinia.hcelib;

import android.content.Context;
import android.provider.Settings;
import android.security.KeyPairGeneratorSpec;

import strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

import codec.CharStringDecoder;

public class cKeyStore
{
    public static int	guardModulus = 2;
    public static int	guardRemainder;
    public static int	guardOffset = 1;
    public static int	guardValue = 58;

    private static String	decodedText;

    private Context		context  = null;
    private KeyStore	keyStore = null;

    private boolean		ready = false;

    static
    {
        try
        {
            decodedText = "";
            decodedText = decode(StringDecoder.decodeName("", '\u00b6', '\u0001'), decodedText, '=', '\u0004');
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public cKeyStore(Context context) throws Throwable
    {
        ready    = false;
        this.context  = null;
        this.keyStore = null;

        try
        {
            if (null != context)
            {
                this.context = context;
                this.keyStore = KeyStore.getInstance(decode(StringDecoder.decodeNameKeyed("", '|', '\u0007', '\u0002'), "", '\u00fd', '\u0003'));
                this.keyStore.load(null);
                ready = true;
            }
            else
            {
                String tag = decode(StringDecoder.decodeNameKeyed("", '\u001e', 'Z', '\0'), "", 't', '\u0003');
                String msg = decode(StringDecoder.decodeName("", '\u000f', '\u0004'), "", '\u000e', '\u0005');

                log(StringDecoder.decodeNameKeyed("", '\u0083', '*', '\u0003'), tag, msg);
            }
        }
        catch (Exception ex)
        {
            Context current = this.context;

            String tag = decode(StringDecoder.decodeNameKeyed("", '\u009c', '\u0091', '\0'), "", '\u00c3', '\0');
            String err = decode(StringDecoder.decodeName("", '\u0086', '\u0005'), "", '\u0086', '\0') + describe(StringDecoder.decodeName("", '5', '\u0002'), ex);

            logError(StringDecoder.decodeName("", '\u00c1', '\u0004'), current, tag, err);

            this.context  = null;
            this.keyStore = null;

            ready = false;
        }
    }

    public static int bР0420РРРР()
    {
        return 61;
    }

    public void Close()
    {
        try
        {
            this.keyStore = null;
            this.context  = null;

            // Consistency check on the guard fields; false for their initial values.
            int value = guardValue;
            if ((guardOffset + value) * value % guardModulus != guardRemainder)
            {
                guardValue = fetchGuard(StringDecoder.decodeName("", 'f', '\0'));
                guardRemainder = 12;
            }

            ready = false;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public boolean ensureKey(String alias) throws Throwable
    {
        boolean created = false;
        boolean reportNotReady = !ready;

        if (ready)
        {
            try
            {
                if (null != context)
                {
                    if (keyStore.containsAlias(alias))
                    {
                        keyStore.deleteEntry(alias);
                    }

                    while (!created)
                    {
                        // Create a start and end time, for the validity range of the key pair that's about to be generated.
                        Calendar start = new GregorianCalendar();
                        Calendar end   = new GregorianCalendar();

                        // Consistency check on the guard fields; false for their initial values.
                        int value = guardValue;
                        if (value * (value + guardOffset) % guardModulus != 0)
                        {
                            guardValue = fetchGuard(StringDecoder.decodeNameKeyed("", '\u00be', '\u0083', '\0'));
                            guardRemainder = 22;
                        }

                        end.add(Calendar.YEAR, 100);

                        // The KeyPairGeneratorSpec object is how parameters for your key pair are passed
                        // to the KeyPairGenerator.
                        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                                .setKeyType(decode(StringDecoder.decodeNameKeyed("", 's', '\u00e8', '\u0002'), "", '\u0014', '\u00ac', '\u0002'))
                                // You'll use the alias later to retrieve the key.  It's also used to create the private key's subject.
                                .setAlias(alias)
                                .setSubject(new X500Principal(String.format(decode(StringDecoder.decodeName("", '\u0017', '\u0003'), "", 'i', '\'', '\u0002'),alias,this.context.getPackageName())))
                                .setSerialNumber(new BigInteger(Settings.Secure.getString(this.context.getContentResolver(), decode(StringDecoder.decodeNameKeyed("", '7', 'w', '\u0003'), "", '\u0016', '\u00be', '\u0001')).toUpperCase(), 16))
                                .setKeySize(2048)
                                .setStartDate(start.getTime()).setEndDate(end.getTime())
                                .build();

                        KeyPairGenerator gen = KeyPairGenerator.getInstance(decode(StringDecoder.decodeNameKeyed("", '\u00de', '\u008b', '\u0001'), "", '\u00fe', '\0'), decode(StringDecoder.decodeNameKeyed("", '\u008d', 'g', '\u0002'), "", '\u00f9', '{', '\u0001'));
                        gen.initialize(spec);
                        KeyPair keyPair = gen.generateKeyPair();

                        // Check the modulus of the generated key.
                        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

                        if (null != entry)
                        {
                            PublicKey  pubk = entry.getCertificate().getPublicKey();
                            PrivateKey prvk = entry.getPrivateKey();

                            keyPair = new KeyPair(pubk, prvk);

                            RSAPublicKey rsaPublicKey = (RSAPublicKey)keyPair.getPublic();

                            try
                            {
                                Class keySpecClass = Class.forName(decode(StringDecoder.decodeName("", '\u00c7', '\u0003'), "", '\u00fe', '\u0003'));

                                KeyFactory keyFactory = KeyFactory.getInstance(decode(StringDecoder.decodeName("", '\f', '\u0005'), "", '\u00a0', '\u000f', '\0'));

                                RSAPublicKeySpec keySpec = (RSAPublicKeySpec) keyFactory.getKeySpec(rsaPublicKey, keySpecClass);

                                byte[] by = keySpec.getModulus().toByteArray();

                                // Drop the key and generate another one while the modulus fails this check.
                                if ((by[0]<=0) && (by.length<=(2048/8)))
                                {
                                    keyStore.deleteEntry(alias);
                                }
                                else
                                {
                                    created = true;
                                }
                            }
                            catch (Exception ex)
                            {
                                String tag = decode(StringDecoder.decodeName("", '\u00c8', '\u0003'), "", '\u00b6', '\u0005');
                                String err = decode(StringDecoder.decodeName("", 'd', '\u0003'), "", '"', '\u0005') + describe(StringDecoder.decodeName("", 'G', '\u0005'), ex);

                                log(StringDecoder.decodeName("", '\u0017', '\u0002'), tag, err);

                                break;
                            }
                        }
                        else
                        {
                            String tag = decode(StringDecoder.decodeName("", '$', '\u0001'), "", '\u0011', '\u00dc', '\u0001');
                            String msg = decode(StringDecoder.decodeNameKeyed("", '`', '\u00b6', '\u0002'), "", 'I', '\u0004');

                            log(StringDecoder.decodeName("", ' ', '\0'), tag, msg);

                            break;
                        }
                    }
                }
                else
                {
                    String tag = decode(StringDecoder.decodeName("", '<', '\u0001'), "", 'H', '\u0003');
                    String msg = decode(StringDecoder.decodeNameKeyed("", 'g', '\u00a2', '\u0003'), "", 'I', '\u00b2', '\0');

                    log(StringDecoder.decodeNameKeyed("", '\u0083', '|', '\u0001'), tag, msg);

                    reportNotReady = true;
                }
            }
            catch (Exception ex)
            {
                String tag = decode(StringDecoder.decodeName("", '\u00fd', '\u0002'), "", '{', '\u00ad', '\u0003');
                String err = decode(StringDecoder.decodeNameKeyed("", '?', '\u00d4', '\u0003'), "", '%', '\0') + describe(StringDecoder.decodeName("", '\u00ba', '\u0003'), ex);

                log(StringDecoder.decodeNameKeyed("", '\u00d0', '\u00ac', '\u0001'), tag, err);
            }
        }

        if (reportNotReady)
        {
            String tag = decode(StringDecoder.decodeNameKeyed("", '\u00b6', '\u00f7', '\u0003'), "", '\u00da', '\u000b', '\u0002');
            String msg = decode(StringDecoder.decodeName("", '2', '\u0004'), "", '\u00bc', '\u0004');

            log(StringDecoder.decodeNameKeyed("", '\u0082', 'w', '\u0002'), tag, msg);
        }

        if (!created)
        {
            try
            {
                keyStore.deleteEntry(alias);
            }
            catch (Exception ex)
            {
                // Nothing to remove.
            }
        }

        return created;
    }

    public boolean hasAlias(String alias)
    {
        try
        {
            if (ready)
            {
                try
                {
                    return keyStore.containsAlias(alias);
                }
                catch (Exception ex)
                {
                    String tag = decode(StringDecoder.decodeName("", '\u00fe', '\u0001'), "", ')', '\u0005');
                    String err = decode(StringDecoder.decodeName("", 'k', '\u0004'), "", 'h', '\u00ec', '\u0003') + describe(StringDecoder.decodeName("", '\u00c1', '\u0003'), ex);

                    log(StringDecoder.decodeName("", '\u00e8', '\u0001'), tag, err);

                    // Consistency check on the guard fields; false for their initial values.
                    int value = guardValue;
                    if ((guardOffset + value) * value % guardModulus != guardRemainder)
                    {
                        guardValue = 43;
                        guardRemainder = fetchGuard(StringDecoder.decodeName("", '\u00ad', '\u0004'));
                    }

                    return false;
                }
            }
            else
            {
                String tag = decode(StringDecoder.decodeName("", '\u00ad', '\u0003'), "", '\u001c', '\u0002');
                String msg = decode(StringDecoder.decodeName("", '/', '\u0003'), "", 'K', '\u0005');

                log(StringDecoder.decodeName("", 'W', '\u0005'), tag, msg);

                return false;
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public byte[] Wrap(String alias,byte[] ClearData) throws Throwable
    {
        if (ready)
        {
            try
            {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

                if (null != entry)
                {
                    PublicKey  pubk = entry.getCertificate().getPublicKey();
                    PrivateKey prvk = entry.getPrivateKey();

                    KeyPair keyPair = new KeyPair(pubk, prvk);

                    RSAPublicKey rsaPublicKey = (RSAPublicKey)keyPair.getPublic();

                    if (null != rsaPublicKey)
                    {
                        byte[] tmp = new byte[ ClearData.length + 1 ];

                        if(rsaPublicKey.getModulus().bitLength() > (tmp.length * 8))
                        {
                            // Leading zero byte, checked and removed again by Unwrap.
                            tmp[0] = 0x00;

                            System.arraycopy(ClearData,0,tmp,1,ClearData.length);

                            Cipher cipher = Cipher.getInstance(decode(StringDecoder.decodeNameKeyed("", 'o', '\u0016', '\0'), "", '\u00b1', '\u0004'));

                            if (null != cipher)
                            {
                                cipher.init(Cipher.ENCRYPT_MODE,keyPair.getPublic());

                                return cipher.doFinal(tmp);
                            }
                            else
                            {
                                String tag = decode(StringDecoder.decodeName("", 'K', '\u0002'), "", '\u00c1', '\0');
                                String msg = decode(StringDecoder.decodeNameKeyed("", '5', '\u0090', '\0'), "", ']', '\u0003');

                                log(StringDecoder.decodeName("", '\u001e', '\u0003'), tag, msg);
                            }
                        }
                        else
                        {
                            String tag = decode(StringDecoder.decodeName("", '\u00f5', '\0'), "", '\u008e', '\u0004');
                            String msg = decode(StringDecoder.decodeName("", '\n', '\u0001'), "", '\u00e5', '\0');

                            log(StringDecoder.decodeName("", 'i', '\u0005'), tag, msg);
                        }
                    }
                    else
                    {
                        String tag = decode(StringDecoder.decodeNameKeyed("", '>', 'M', '\u0002'), "", '\u00b8', '\u0001');
                        String msg = decode(StringDecoder.decodeName("", 'c', '\u0003'), "", '\u00c9', '\u0003');

                        log(StringDecoder.decodeName("", '\u00f7', '\u0002'), tag, msg);
                    }
                }
                else
                {
                    String tag = decode(StringDecoder.decodeNameKeyed("", 'N', '\u00ba', '\u0002'), "", '\'', '\u0001');
                    String msg = decode(StringDecoder.decodeNameKeyed("", '\u00d6', 'W', '\u0001'), "", '=', '_', '\u0002');

                    log(StringDecoder.decodeName("", 'V', '\u0005'), tag, msg);
                }
            }
            catch (Exception ex)
            {
                String tag = decode(StringDecoder.decodeNameKeyed("", '\u00df', '\u009b', '\u0002'), "", 'G', '\u0004');
                String err = decode(StringDecoder.decodeNameKeyed("", 'e', '\u00c7', '\0'), "", 'm', '\u0002') + ex.getMessage() + decode(StringDecoder.decodeName("", '\u0010', '\0'), "", '\u00ca', '\u0002');

                // Consistency check on the guard fields; false for their initial values.
                int value = guardValue;
                if ((guardOffset + value) * value % guardModulus != guardRemainder)
                {
                    guardValue = 85;
                    guardRemainder = fetchGuard(StringDecoder.decodeName("", 'c', '\u0003'));
                }

                log(StringDecoder.decodeNameKeyed("", '2', '\u00c6', '\u0002'), tag, err);
            }
        }
        else
        {
            String tag = decode(StringDecoder.decodeName("", '/', '\u0004'), "", '\u00f9', '\u0002');
            String msg = decode(StringDecoder.decodeName("", '\t', '\u0003'), "", '\u00de', '\u0003');

            log(StringDecoder.decodeName("", '\r', '\0'), tag, msg);
        }

        return null;
    }

    public byte[] Unwrap(String alias,byte[] SecureData) throws Throwable
    {
        if (ready)
        {
            try
            {
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

                if (null != entry)
                {
                    PublicKey  pubk = entry.getCertificate().getPublicKey();
                    PrivateKey prvk = entry.getPrivateKey();

                    KeyPair keyPair = new KeyPair(pubk, prvk);

                    // Result data.
                    byte[] PlainData = null;

                    Cipher cipher = Cipher.getInstance(decode(StringDecoder.decodeName("", '\u0095', '\0'), "", '\u0006', 'g', '\u0002'));

                    if (null != cipher)
                    {
                        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());

                        PlainData = cipher.doFinal(SecureData);

                        if (null != PlainData && PlainData.length > 0)
                        {
                            // Wrap puts a zero byte in front of the data.
                            if (0x00 == PlainData[0])
                            {
                                byte[] tmp = new byte[PlainData.length - 1];

                                // Consistency check on the guard fields; false for their initial values.
                                int value = guardValue;
                                if ((guardOffset + value) * value % guardModulus != guardRemainder)
                                {
                                    guardValue = fetchGuard(StringDecoder.decodeNameKeyed("", '\u001f', '\u00a1', '\u0003'));
                                    guardRemainder = 61;
                                }

                                System.arraycopy(PlainData, 1, tmp, 0, tmp.length);

                                return tmp;
                            }
                            else
                            {
                                String tag = decode(StringDecoder.decodeName("", '\u0002', '\u0003'), "", '\u0019', '\u001b', '\u0002');
                                String msg = decode(StringDecoder.decodeNameKeyed("", '\u0006', '\u0090', '\u0003'), "", '\u00c9', '6', '\0');

                                log(StringDecoder.decodeNameKeyed("", '\u0095', '\'', '\u0003'), tag, msg);
                            }
                        }
                        else
                        {
                            String tag = decode(StringDecoder.decodeName("", '\u00bc', '\u0005'), "", '\u0003', '\u0003');
                            String msg = decode(StringDecoder.decodeName("", '1', '\u0004'), "", '\u001f', '\u0002');

                            log(StringDecoder.decodeName("", '\u0091', '\u0004'), tag, msg);
                        }
                    }
                    else
                    {
                        String tag = decode(StringDecoder.decodeName("", ']', '\u0002'), "", '\'', '\u0005');
                        String msg = decode(StringDecoder.decodeName("", '\u0012', '\u0001'), "", '\u00dd', '1', '\u0001');

                        log(StringDecoder.decodeNameKeyed("", '_', '\u00d0', '\u0003'), tag, msg);
                    }
                }
                else
                {
                    String tag = decode(StringDecoder.decodeName("", 'T', '\u0004'), "", '\u00eb', '\u0003');
                    String msg = decode(StringDecoder.decodeName("", 'C', '\0'), "", 'y', '\u0003');

                    log(StringDecoder.decodeName("", 'A', '\u0005'), tag, msg);
                }
            }
            catch (Exception ex)
            {
                String tag = decode(StringDecoder.decodeName("", '\u0094', '\u0005'), "", '\u001e', '\u0003');
                String err = decode(StringDecoder.decodeNameKeyed("", '\u0017', '\u00d0', '\u0003'), "", 'z', '\u0005') + ex.getMessage() + decode(StringDecoder.decodeName("", '7', '\u0004'), "\n", 'e', '\u0005');

                log(StringDecoder.decodeName("", '\u001a', '\u0002'), tag, err);
            }
        }
        else
        {
            String tag = decode(StringDecoder.decodeName("", '+', '\u0005'), "", '\u0099', 'M', '\u0001');
            String msg = decode(StringDecoder.decodeNameKeyed("", 'k', '\u0007', '\u0002'), "", '!', '\u0002');

            log(StringDecoder.decodeNameKeyed("", '\u001c', '\u00d1', '\0'), tag, msg);
        }

        return null;
    }

    // Invokes a static method of the owner class by name and rethrows what the method threw.
    private static Object invokeStatic(Class<?> owner, String name, Class<?>[] types, Object[] args) throws Throwable
    {
        Method method = owner.getMethod(name, types);

        try
        {
            return method.invoke(null, args);
        }
        catch (InvocationTargetException ex)
        {
            throw ex.getCause();
        }
    }

    private static String decode(String name, String data, char first, char second) throws Throwable
    {
        return (String) invokeStatic(CharStringDecoder.class, name, new Class<?>[]{String.class, char.class, char.class}, new Object[]{data, first, second});
    }

    private static String decode(String name, String data, char first, char second, char third) throws Throwable
    {
        return (String) invokeStatic(CharStringDecoder.class, name, new Class<?>[]{String.class, char.class, char.class, char.class}, new Object[]{data, first, second, third});
    }

    private static void log(String name, String tag, String message) throws Throwable
    {
        invokeStatic(HceLogger.class, name, new Class<?>[]{String.class, String.class}, new Object[]{tag, message});
    }

    private static String logError(String name, Context context, String tag, String message) throws Throwable
    {
        return (String) invokeStatic(HceLogger.class, name, new Class<?>[]{Context.class, String.class, String.class}, new Object[]{context, tag, message});
    }

    private static String describe(String name, Throwable thrown) throws Throwable
    {
        return (String) invokeStatic(HceLogger.class, name, new Class<?>[]{Throwable.class}, new Object[]{thrown});
    }

    private static int fetchGuard(String name) throws Throwable
    {
        return (Integer) invokeStatic(cKeyStore.class, name, new Class<?>[0], new Object[0]);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
