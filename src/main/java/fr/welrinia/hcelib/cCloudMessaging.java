package fr.welrinia.hcelib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import names.MethodNameDecoder;
import strings.StringDecoder;

/*
    Firebase Cloud Messaging helper class
 */
public class cCloudMessaging {
    // Counters used by the consistency checks spread through this class
    public static int checkIncrement;
    private static final int SECONDS_PER_DAY = 86400;
    public static int checkModulus;
    private static String decodedKey;
    public static int checkValue;
    public static int checkExpected;
    private static String decodedName;
    private static String decodedTag;

    // Default value for the sender ID
    private static String senderId;

    private Context context = null;

    private boolean initialized = false;

    static {
        try {
            decodedName = "";
            checkIncrement = 1;
            checkValue = 38;
            decodedKey = "";
            checkModulus = 2;
            decodedTag = "";
            Object decoded;
            Method decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", 'z', '\u0004'),
                    String.class, char.class, char.class);
            try {
                decoded = decoder.invoke(null, decodedKey, '\u00a4', '\u0002');
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            decodedKey = (String) decoded;
            try {
                // Always throws, so the rest of the initialisation runs in the handler
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception ignored) {
                Method valueGetter = cCloudMessaging.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\'', '/', '\u0001'));
                try {
                    decoded = valueGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                checkValue = (Integer) decoded;
                String previousName = decodedName;
                int current = checkValue;
                if (current * (checkIncrement + current) % checkModulus != 0) {
                    checkValue = 1;
                    checkExpected = 61;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", 'g', '\u00dd', '\0'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, previousName, '\u0093', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                decodedName = (String) decoded;
                String previousTag = decodedTag;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", 's', '\u00c7', '\u0001'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, previousTag, 'U', '\u0004');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                decodedTag = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u0010', '\r', '\u0002'),
                        String.class, char.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", 'n', '\u00be', '\u0001');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                senderId = (String) decoded;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Looked up by name through reflection
    public static int b04460446цц04460446() {
        return 4;
    }

    // Looked up by name through reflection
    public static Context b0446ццц04460446(cCloudMessaging messaging) {
        try {
            Context ret = messaging.context;
            int value = checkValue;
            int increment = checkIncrement;
            int modulus = checkModulus;
            if ((value + increment) * value % modulus != checkExpected) {
                if (value * (increment + value) % modulus != 0) {
                    checkValue = 51;
                    checkExpected = 75;
                }
                checkValue = 2;
                Method expectedGetter = cCloudMessaging.class.getMethod(
                        MethodNameDecoder.decode("", '\u00b4', '\u0003'));
                Object expected;
                try {
                    expected = expectedGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                checkExpected = (Integer) expected;
            }
            return ret;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Looked up by name through reflection
    public static int bц0446цц04460446() {
        return 1;
    }

    // Looked up by name through reflection
    public static int bцц0446ц04460446() {
        return 2;
    }

    // Sender ID getter, looked up by name through reflection
    public static String bцццц04460446() {
        return senderId;
    }

    public cCloudMessaging(Context context) throws Throwable {
        initialized = false;

        this.context = null;

        Object decoded;
        Exception failure;
        attach:
        {
            if (context != null) {
                this.context = context;
                initialized = true;
                return;
            }
            Method decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", '\t', '\u00b8', '\0'),
                    String.class, char.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\u00d9', '(', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break attach;
            }
            String logTag = (String) decoded;
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", '\u00d4', '\0'),
                    String.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\u0089', '\u0002');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break attach;
            }
            String logBody = (String) decoded;
            Method logMethod = HceLogger.class.getMethod(
                    MethodNameDecoder.decode("", '2', '\u0001'),
                    String.class, String.class);
            try {
                try {
                    logMethod.invoke(null, logTag, logBody);
                    return;
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
            }
        }
        Method decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decode("", '\u00c8', '\0'),
                String.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", '\u00d3', '\0');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String logTag = (String) decoded;
        StringBuilder logBody = new StringBuilder();
        decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decode("", ']', '\u0003'),
                String.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", '\u001d', '\u0005');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        logBody.append((String) decoded);
        Method traceFormatter = HceLogger.class.getMethod(
                MethodNameDecoder.decodeKeyed("", '\u00d8', '\u001a', '\u0003'),
                Throwable.class);
        try {
            decoded = traceFormatter.invoke(null, failure);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String logText = logBody.append((String) decoded).toString();
        Method logMethod = HceLogger.class.getMethod(
                MethodNameDecoder.decodeKeyed("", '\u00e1', '\u0088', '\u0002'),
                Context.class, String.class, String.class);
        try {
            logMethod.invoke(null, context, logTag, logText);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        initialized = false;
        this.context = null;
    }

    // Sender Id setter
    public static void SetSenderId(boolean test) {
        try {
            Object decoded;
            if (test) {
                Method decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00cc', 'r', '\u0003'),
                        String.class, char.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '\u00d6', '\u00ee', '\u0003');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                senderId = (String) decoded;
                int current = checkValue;
                if (current * (checkIncrement + current) % checkModulus != 0) {
                    checkValue = 31;
                    Method incrementGetter = cCloudMessaging.class.getMethod(
                            MethodNameDecoder.decodeKeyed("", 'S', '\u0092', '\u0002'));
                    try {
                        decoded = incrementGetter.invoke(null);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    checkIncrement = (Integer) decoded;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00f5', '\u0004'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '}', '\u0002');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logTag = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00c2', '\u00a4', '\0'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", 'D', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logBody = (String) decoded;
                Method logMethod = HceLogger.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", 'W', ' ', '\u0001'),
                        String.class, String.class);
                try {
                    logMethod.invoke(null, logTag, logBody);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } else {
                Method decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00fd', '\u00ac', '\u0002'),
                        String.class, char.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '5', 'V', '\u0003');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                senderId = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '{', '\u0001'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '\u00d3', '\u0004');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logTag = (String) decoded;
                int current = checkValue;
                Method incrementGetter = cCloudMessaging.class.getMethod(
                        MethodNameDecoder.decode("", 'o', '\u0001'));
                try {
                    decoded = incrementGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                if (current * (((Integer) decoded).intValue() + current) % checkModulus != 0) {
                    Method valueGetter = cCloudMessaging.class.getMethod(
                            MethodNameDecoder.decode("", '\u00fa', '\u0004'));
                    try {
                        decoded = valueGetter.invoke(null);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    checkValue = (Integer) decoded;
                    Method modulusGetter = cCloudMessaging.class.getMethod(
                            MethodNameDecoder.decode("", '\u0018', '\u0004'));
                    try {
                        decoded = modulusGetter.invoke(null);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    checkModulus = (Integer) decoded;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\'', '\u001e', '\u0001'),
                        String.class, char.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '\u00d2', '\b', '\u0001');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logBody = (String) decoded;
                Method logMethod = HceLogger.class.getMethod(
                        MethodNameDecoder.decode("", '{', '\0'),
                        String.class, String.class);
                try {
                    logMethod.invoke(null, logTag, logBody);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Function to notify locally an event to all registered receivers
    public void Notify(final String key, final String value) throws Throwable {
        if ((initialized == false) || (context == null)) return;

        // This is the receiver intent name
        StringBuilder actionBuilder = new StringBuilder().append(context.getPackageName().toString());
        Method suffixDecoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decodeKeyed("", '\u00d8', '\u00fb', '\0'),
                String.class, char.class, char.class);
        Object decoded;
        try {
            decoded = suffixDecoder.invoke(null, "", '\u00ca', '\u0003');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        final String action = actionBuilder.append((String) decoded).toString();

        int current = checkValue;
        if ((checkIncrement + current) * current % checkModulus != checkExpected) {
            Method valueGetter = cCloudMessaging.class.getMethod(
                    MethodNameDecoder.decode("", '.', '\u0002'));
            try {
                decoded = valueGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            checkValue = (Integer) decoded;
            Method expectedGetter = cCloudMessaging.class.getMethod(
                    MethodNameDecoder.decode("", '?', '\u0001'));
            try {
                decoded = expectedGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            checkExpected = (Integer) decoded;
            int updated = checkValue;
            int product = (checkIncrement + updated) * updated;
            Method modulusGetter = cCloudMessaging.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", '\u001d', 'P', '\u0001'));
            try {
                decoded = modulusGetter.invoke(null);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            if (product % ((Integer) decoded).intValue() != checkExpected) {
                Method resetGetter = cCloudMessaging.class.getMethod(
                        MethodNameDecoder.decode("", '\u00f7', '\u0005'));
                try {
                    decoded = resetGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                checkValue = (Integer) decoded;
                checkExpected = 81;
            }
        }

        final Thread thread = new Thread() {
            public static int threadCheckModulus = 2;
            public static int threadCheckValue = 22;
            public static int threadCheckIncrement = 1;

            public static int nextThreadCheckValue() {
                return 57;
            }

            @Override
            public void run() {
                try {
                    this.setPriority(Thread.MIN_PRIORITY);

                    Exception failure;
                    broadcast:
                    {
                        Intent intent = new Intent(action);

                        int current = threadCheckValue;
                        if (current * (threadCheckIncrement + current) % threadCheckModulus != 0) {
                            threadCheckValue = nextThreadCheckValue();
                            threadCheckIncrement = nextThreadCheckValue();
                        }

                        intent.putExtra(key, value);
                        Method contextGetter = cCloudMessaging.class.getMethod(
                                MethodNameDecoder.decode("", 'q', '\u0005'), cCloudMessaging.class);
                        Object result;
                        try {
                            try {
                                result = contextGetter.invoke(null, cCloudMessaging.this);
                            } catch (InvocationTargetException ex) {
                                throw ex.getCause();
                            }
                        } catch (Exception ex) {
                            failure = ex;
                            break broadcast;
                        }
                        Context receiverContext = (Context) result;
                        try {
                            LocalBroadcastManager.getInstance(receiverContext).sendBroadcast(intent);
                            return;
                        } catch (Exception ex) {
                            failure = ex;
                        }
                    }
                    Object decoded;
                    Method decoder = StringDecoder.class.getMethod(
                            MethodNameDecoder.decodeKeyed("", '\u00f3', '\u0010', '\u0002'),
                            String.class, char.class, char.class);
                    try {
                        decoded = decoder.invoke(null, "", 'A', '\u0001');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    String logTag = (String) decoded;
                    StringBuilder logBody = new StringBuilder();
                    decoder = StringDecoder.class.getMethod(
                            MethodNameDecoder.decode("", 'V', '\u0004'),
                            String.class, char.class, char.class, char.class);
                    try {
                        decoded = decoder.invoke(null, "", '/', 'm', '\u0003');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    Log.e(logTag, logBody.append((String) decoded).append(failure.getMessage()).toString());
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        };

        thread.start();
    }

    // Function to send a FCM message to the target
    public void Send(final String message) {
        try {
            if ((initialized == true) && (context != null)) {
                final Thread thread = new Thread() {
                    public static int threadCheckValue = 90;
                    public static int threadCheckIncrement = 1;
                    public static int threadCheckModulus = 2;
                    public static int threadCheckExpected;

                    public static int nextThreadCheckValue() {
                        return 54;
                    }

                    @Override
                    public void run() {
                        try {
                            this.setPriority(Thread.MIN_PRIORITY);

                            Exception failure;
                            send:
                            {
                                FirebaseMessaging firebaseMessaging;
                                try {
                                    firebaseMessaging = FirebaseMessaging.getInstance();
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                Object decoded;
                                if (firebaseMessaging == null) {
                                    Method contextGetter = cCloudMessaging.class.getMethod(
                                            MethodNameDecoder.decodeKeyed("", 'W', '\u0097', '\0'),
                                            cCloudMessaging.class);
                                    try {
                                        try {
                                            decoded = contextGetter.invoke(null, cCloudMessaging.this);
                                        } catch (InvocationTargetException ex) {
                                            throw ex.getCause();
                                        }
                                    } catch (Exception ex) {
                                        failure = ex;
                                        break send;
                                    }
                                    Context logContext = (Context) decoded;
                                    Method decoder = StringDecoder.class.getMethod(
                                            MethodNameDecoder.decodeKeyed("", '\u00ae', '\u00b6', '\u0003'),
                                            String.class, char.class, char.class, char.class);
                                    try {
                                        try {
                                            decoded = decoder.invoke(null, "", '\u0085', '\u00c3', '\0');
                                        } catch (InvocationTargetException ex) {
                                            throw ex.getCause();
                                        }
                                    } catch (Exception ex) {
                                        failure = ex;
                                        break send;
                                    }
                                    String logTag = (String) decoded;
                                    decoder = StringDecoder.class.getMethod(
                                            MethodNameDecoder.decodeKeyed("", '\u00a8', '\u00bc', '\u0003'),
                                            String.class, char.class, char.class, char.class);
                                    try {
                                        try {
                                            decoded = decoder.invoke(null, "", '3', '\u00f2', '\u0001');
                                        } catch (InvocationTargetException ex) {
                                            throw ex.getCause();
                                        }
                                    } catch (Exception ex) {
                                        failure = ex;
                                        break send;
                                    }
                                    String logBody = (String) decoded;
                                    Method logMethod = HceLogger.class.getMethod(
                                            MethodNameDecoder.decode("", '\u0019', '\u0005'),
                                            Context.class, String.class, String.class);
                                    try {
                                        try {
                                            logMethod.invoke(null, logContext, logTag, logBody);
                                            return;
                                        } catch (InvocationTargetException ex) {
                                            throw ex.getCause();
                                        }
                                    } catch (Exception ex) {
                                        failure = ex;
                                        break send;
                                    }
                                }

                                Method decoder = StringDecoder.class.getMethod(
                                        MethodNameDecoder.decode("", '8', '\u0004'),
                                        String.class, char.class, char.class);
                                try {
                                    try {
                                        decoded = decoder.invoke(null, "", 'b', '\u0001');
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                String logTag = (String) decoded;
                                StringBuilder logBody = new StringBuilder();
                                decoder = StringDecoder.class.getMethod(
                                        MethodNameDecoder.decode("", '\u00f5', '\u0004'),
                                        String.class, char.class, char.class);
                                try {
                                    try {
                                        decoded = decoder.invoke(null, "", '\u0096', '\u0004');
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                logBody.append((String) decoded);
                                Method senderGetter = cCloudMessaging.class.getMethod(
                                        MethodNameDecoder.decodeKeyed("", 'n', '%', '\0'));
                                try {
                                    try {
                                        decoded = senderGetter.invoke(null);
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                logBody.append((String) decoded);
                                decoder = StringDecoder.class.getMethod(
                                        MethodNameDecoder.decode("", '\u00de', '\u0005'),
                                        String.class, char.class, char.class);
                                try {
                                    try {
                                        decoded = decoder.invoke(null, "", '\u0098', '\u0001');
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                String logText = logBody.append((String) decoded).append(message).toString();
                                Method logMethod = HceLogger.class.getMethod(
                                        MethodNameDecoder.decodeKeyed("", '\u0089', 'q', '\u0002'),
                                        String.class, String.class);
                                try {
                                    try {
                                        logMethod.invoke(null, logTag, logText);
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }

                                StringBuilder destination = new StringBuilder();
                                Method destinationSenderGetter = cCloudMessaging.class.getMethod(
                                        MethodNameDecoder.decode("", '\u00cf', '\u0004'));
                                try {
                                    try {
                                        decoded = destinationSenderGetter.invoke(null);
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                destination.append((String) decoded);
                                decoder = StringDecoder.class.getMethod(
                                        MethodNameDecoder.decodeKeyed("", '\u0019', '\u00cf', '\u0001'),
                                        String.class, char.class, char.class);
                                try {
                                    try {
                                        decoded = decoder.invoke(null, "", '\u001f', '\u0004');
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                String destinationSuffix = (String) decoded;
                                RemoteMessage.Builder remoteMessage;
                                try {
                                    remoteMessage = new RemoteMessage.Builder(destination.append(destinationSuffix).toString())
                                            .setMessageId(Long.toString(System.currentTimeMillis()));
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }

                                int current = threadCheckValue;
                                if ((threadCheckIncrement + current) * current % threadCheckModulus
                                        != threadCheckExpected) {
                                    threadCheckValue = nextThreadCheckValue();
                                    threadCheckExpected = nextThreadCheckValue();
                                }

                                decoder = StringDecoder.class.getMethod(
                                        MethodNameDecoder.decode("", '\u009a', '\u0005'),
                                        String.class, char.class, char.class, char.class);
                                try {
                                    try {
                                        decoded = decoder.invoke(null, "", '\u0090', '\t', '\0');
                                    } catch (InvocationTargetException ex) {
                                        throw ex.getCause();
                                    }
                                } catch (Exception ex) {
                                    failure = ex;
                                    break send;
                                }
                                String dataKey = (String) decoded;

                                // Send the message
                                try {
                                    firebaseMessaging.send(remoteMessage.addData(dataKey, message).setTtl(120).build());
                                    return;
                                } catch (Exception ex) {
                                    failure = ex;
                                }
                            }
                            Object decoded;
                            Method contextGetter = cCloudMessaging.class.getMethod(
                                    MethodNameDecoder.decode("", '\u0018', '\u0002'), cCloudMessaging.class);
                            try {
                                decoded = contextGetter.invoke(null, cCloudMessaging.this);
                            } catch (InvocationTargetException ex) {
                                throw ex.getCause();
                            }
                            Context logContext = (Context) decoded;
                            Method decoder = StringDecoder.class.getMethod(
                                    MethodNameDecoder.decode("", 'S', '\u0001'),
                                    String.class, char.class, char.class, char.class);
                            try {
                                decoded = decoder.invoke(null, "", '\u00b8', '\u009f', '\u0002');
                            } catch (InvocationTargetException ex) {
                                throw ex.getCause();
                            }
                            String logTag = (String) decoded;
                            StringBuilder logBody = new StringBuilder();
                            decoder = StringDecoder.class.getMethod(
                                    MethodNameDecoder.decodeKeyed("", '\u00a4', 'n', '\u0003'),
                                    String.class, char.class, char.class);
                            try {
                                decoded = decoder.invoke(null, "", '\u00da', '\u0003');
                            } catch (InvocationTargetException ex) {
                                throw ex.getCause();
                            }
                            String logText = logBody.append((String) decoded).append(failure.getMessage()).toString();
                            Method logMethod = HceLogger.class.getMethod(
                                    MethodNameDecoder.decodeKeyed("", '/', '\u0083', '\0'),
                                    Context.class, String.class, String.class);
                            try {
                                logMethod.invoke(null, logContext, logTag, logText);
                            } catch (InvocationTargetException ex) {
                                throw ex.getCause();
                            }
                        } catch (Throwable thrown) {
                            throw sneakyThrow(thrown);
                        }
                    }
                };

                thread.start();

                int current = checkValue;
                if (current * (checkIncrement + current) % checkModulus != 0) {
                    checkValue = 55;
                    checkIncrement = 22;
                }
            } else {
                Object decoded;
                Method decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '+', '\u0005'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '\u00ac', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logTag = (String) decoded;

                int current = checkValue;
                if (current * (checkIncrement + current) % checkModulus != 0) {
                    checkValue = 80;
                    checkIncrement = 17;
                }

                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00ed', '\u0004'),
                        String.class, char.class, char.class);
                try {
                    decoded = decoder.invoke(null, "", '\u00c2', '\u0001');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                String logBody = (String) decoded;
                Method logMethod = HceLogger.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00f6', '\u00fd', '\0'),
                        String.class, String.class);
                try {
                    logMethod.invoke(null, logTag, logBody);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Builds a report from the device id, the current date, the message and the payload, and sends it with Send()
    public void SendException(String message, String payload) throws Throwable {
        String formattedMessage = message;
        String formattedPayload = payload;
        Object decoded;

        Method headerDecoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decode("", 'I', '\u0001'),
                String.class, char.class, char.class);
        try {
            decoded = headerDecoder.invoke(null, "", '\u00ca', '\u0005');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String reportHeader = (String) decoded;

        Exception failure;
        report:
        {
            StringBuilder logBody = new StringBuilder().append(reportHeader);
            Method decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", '\u00be', '\u0001'),
                    String.class, char.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\u0012', '\u0016', '\u0002');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String deviceLabel = (String) decoded;
            ContentResolver contentResolver;
            try {
                logBody.append(deviceLabel);
                contentResolver = context.getContentResolver();
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", 'K', '\u00c2', '\u0002'),
                    String.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\u00ab', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String settingName = (String) decoded;
            try {
                logBody.append(Settings.Secure.getString(contentResolver, settingName).toUpperCase());
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", '\u0006', 'K', '\u0003'),
                    String.class, char.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", 'D', '\u00bc', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String reportStart = logBody.append((String) decoded).toString();

            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", 'C', '\u009a', '\u0003'),
                    String.class, char.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", ']', 'F', '\u0001');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String datePattern = (String) decoded;
            final SimpleDateFormat df;
            try {
                df = new SimpleDateFormat(datePattern);
            } catch (Exception ex) {
                failure = ex;
                break report;
            }

            int current = checkValue;
            if (current * (checkIncrement + current) % checkModulus != 0) {
                Method valueGetter = cCloudMessaging.class.getMethod(
                        MethodNameDecoder.decode("", '\u001b', '\u0004'));
                Object value;
                try {
                    value = valueGetter.invoke(null);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                checkValue = (Integer) value;
                checkExpected = 8;
            }

            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", '\u00b9', '\u0005'),
                    String.class, char.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '"', '\u00f5', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String timeZoneId = (String) decoded;
            StringBuilder dated;
            try {
                df.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                dated = new StringBuilder().append(reportStart);
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", 'd', '\0'),
                    String.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\r', '\u0001');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String dateLabel = (String) decoded;
            try {
                dated.append(dateLabel).append(df.format(new Date()));
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decode("", 'd', '\u0001'),
                    String.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", '\u00bb', '\u0005');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String body = dated.append((String) decoded).toString();

            if ((message != null) && (message.length() > 0)) {
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '#', 'H', '\0'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '*', '\u0003');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                String regex = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u0098', '\0'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00df', '\u0005');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                String replace = (String) decoded;
                try {
                    formattedMessage = message.replaceAll(regex, replace);
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00b0', '\u0002'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00dc', '\u009a', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00a5', 's', '\u0001'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00ef', '\u00bc', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                replace = (String) decoded;
                try {
                    formattedMessage = formattedMessage.replaceAll(regex, replace);
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00da', '\u0005'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u0018', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                try {
                    formattedMessage = formattedMessage.replaceAll(regex, "");
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00b8', '\u0003'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", 'H', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                try {
                    formattedMessage = formattedMessage.replaceAll(regex, "");
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                StringBuilder section = new StringBuilder().append(body);
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '@', '\u0002'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '&', '\u0005');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                section.append((String) decoded).append(formattedMessage);
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", 'q', '\u0005'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00dd', 'z', '\u0002');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                body = section.append((String) decoded).toString();
            }

            if ((payload != null) && (payload.length() > 0)) {
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u00a7', '\u0004'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u000b', '\u00fa', '\u0002');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                String regex = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00cd', '\u0016', '\u0002'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00c6', '\u0001');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                String replace = (String) decoded;
                try {
                    formattedPayload = payload.replaceAll(regex, replace);
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '4', '\u0002'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00e9', '\u0001');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u001d', '\u0092', '\u0002'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", 's', '\u0004');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                replace = (String) decoded;
                try {
                    formattedPayload = formattedPayload.replaceAll(regex, replace);
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '4', '\0'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u0003', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                try {
                    formattedPayload = formattedPayload.replaceAll(regex, "");
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u0012', '\u0005'),
                        String.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u008c', '\u0005');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                regex = (String) decoded;
                try {
                    formattedPayload = formattedPayload.replaceAll(regex, "");
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                StringBuilder section = new StringBuilder();

                current = checkValue;
                if ((checkIncrement + current) * current % checkModulus != checkExpected) {
                    Method valueGetter = cCloudMessaging.class.getMethod(
                            MethodNameDecoder.decodeKeyed("", '\u00b7', '\r', '\0'));
                    Object value;
                    try {
                        value = valueGetter.invoke(null);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    checkValue = (Integer) value;
                    Method expectedGetter = cCloudMessaging.class.getMethod(
                            MethodNameDecoder.decodeKeyed("", '\u00a9', 'z', '\u0001'));
                    try {
                        value = expectedGetter.invoke(null);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    checkExpected = (Integer) value;
                }

                section.append(body);
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decodeKeyed("", '\u00b3', '?', '\u0001'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '$', 'V', '\u0001');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                section.append((String) decoded).append(formattedPayload);
                decoder = StringDecoder.class.getMethod(
                        MethodNameDecoder.decode("", '\u0089', '\u0003'),
                        String.class, char.class, char.class, char.class);
                try {
                    try {
                        decoded = decoder.invoke(null, "", '\u00be', '\u00d0', '\0');
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                } catch (Exception ex) {
                    failure = ex;
                    break report;
                }
                body = section.append((String) decoded).toString();
            }

            StringBuilder complete = new StringBuilder().append(body);
            decoder = StringDecoder.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", '\u00a4', 'q', '\0'),
                    String.class, char.class, char.class);
            try {
                try {
                    decoded = decoder.invoke(null, "", 'N', '\0');
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
                break report;
            }
            String reportText = complete.append((String) decoded).toString();

            Method sendMethod = cCloudMessaging.class.getMethod(
                    MethodNameDecoder.decodeKeyed("", 'f', '\b', '\u0003'), String.class);
            try {
                try {
                    sendMethod.invoke(this, reportText);
                    return;
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            } catch (Exception ex) {
                failure = ex;
            }
        }

        Method decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decodeKeyed("", '\u0095', 'v', '\0'),
                String.class, char.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", '\u00f8', '\u0001', '\u0002');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        String logTag = (String) decoded;
        StringBuilder logBody = new StringBuilder();
        decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decodeKeyed("", '\u0002', '\u00dd', '\0'),
                String.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", 'R', '\0');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        logBody.append((String) decoded).append(failure.getMessage());
        decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decode("", '<', '\u0003'),
                String.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", '\u0091', '\u0002');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        logBody.append((String) decoded).append(formattedMessage);
        decoder = StringDecoder.class.getMethod(
                MethodNameDecoder.decode("", ')', '\u0005'),
                String.class, char.class, char.class, char.class);
        try {
            decoded = decoder.invoke(null, "", 'X', '\u00fb', '\0');
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        Log.e(logTag, logBody.append((String) decoded).append(formattedPayload).toString());
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
