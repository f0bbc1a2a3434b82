package fr.welrinia.hcelib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import codec.CharStringDecoder;
import lookup.StringLookup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class cHceElements {

    public static int counterA;
    private static String payload;
    static {
        try {
            payload = "";
            counterA = 1;
            MODULUS = 63;
            DIVISOR = 2;
            Method method = CharStringDecoder.class.getMethod(StringLookup.decode("", 'V', '\u0002'), String.class, char.class, char.class);
            Object[] array = { payload, '\u00fa', '\0' };
            String decoded;
            try {
                decoded = (String) method.invoke(null, array);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            int modulus = cHceElements.MODULUS;
            int counter = cHceElements.counterA;
            int sum = modulus + counter;
            if ((counter + modulus) * modulus % cHceElements.DIVISOR != 0) {
                Method method2 = cHceElements.class.getMethod(StringLookup.decode("", ' ', '\u0003'));
                try {
                    MODULUS = (Integer) method2.invoke(null, new Object[0]);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                Method method3 = cHceElements.class.getMethod(StringLookup.decode("", '\u0017', '\0'));
                try {
                    checkValue = (Integer) method3.invoke(null, new Object[0]);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            }
            // Opaque check: normally satisfied, leaving the decoded value untouched
            if (sum * modulus % cHceElements.DIVISOR != cHceElements.checkValue) {
                MODULUS = 61;
                checkValue = 7;
                int product = (cHceElements.counterA + 61) * 61;
                Method method4 = cHceElements.class.getMethod(StringLookup.decode("", '`', '\u0003'));
                int divisor;
                try {
                    divisor = (Integer) method4.invoke(null, new Object[0]);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                if (product % divisor != cHceElements.checkValue) {
                    Method method5 = cHceElements.class.getMethod(StringLookup.decode("", '\u00b1', '\0'));
                    int nextModulus;
                    try {
                        nextModulus = (Integer) method5.invoke(null, new Object[0]);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    int current = cHceElements.MODULUS;
                    if (current * (cHceElements.counterA + current) % cHceElements.DIVISOR != 0) {
                        Method method6 = cHceElements.class.getMethod(StringLookup.decode("", '\u00ea', '\u0004'));
                        try {
                            MODULUS = (Integer) method6.invoke(null, new Object[0]);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                        Method method7 = cHceElements.class.getMethod(StringLookup.decodeWithKey("", 'H', '\u008c', '\u0002'));
                        try {
                            checkValue = (Integer) method7.invoke(null, new Object[0]);
                        } catch (InvocationTargetException ex) {
                            throw ex.getCause();
                        }
                    }
                    MODULUS = nextModulus;
                    Method method8 = cHceElements.class.getMethod(StringLookup.decodeWithKey("", '-', '\u00c5', '\0'));
                    try {
                        checkValue = (Integer) method8.invoke(null, new Object[0]);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                }
            }
            payload = decoded;
        }
        catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static int getStepValue() {
        return 2;
    }

    public static int getBaseValue() {
        return 80;
    }

    public static class cSecretKey
    {
        public byte []KeyType;
        public byte[] Key;
    }

    public static class cCertificateComp
    {
        public byte []Certificate;
        public byte[] Complement;
    }

    public static class cCertificate
    {
        public byte [] Certificate;
    }

    public static class cAuthenticator
    {
        public byte[] Authenticator;
    }

    public static class cSessionKey
    {
        public byte[] SessionKey;
    }

    public static class cDataAuthenticator
    {
        public byte[] Authenticator;
    }

    public static class cAmChallenge
    {
        public byte[] AMChallenge;
    }

    public static class cApplicationTransactionCounter
    {
        public byte[] Counter;
    }

    public static class cAppFileStructure
    {
        public byte[] FileStructure;
    }

    public static class cAppStartupInfo
    {
        public byte[] Value;
    }

    public static class cSimpleAid
    {
        public byte[] AID;
    }

    public static class cFcmToken
    {
        public String Token;
    }

    public static class cInstanceStatus
    {
        public String CustomerID;
        public Object InstanceStatus;
        public Object SSEStatus;
    }

    public static class cInstantiationParameters
    {
        public String CustomerID ;
        public String InstanceID ;
        public byte[] Parameters;
    }

    public static class cExecutableModuleAid
    {
        public byte[] ELF;
    }

    public static class cTraceabilityInformation
    {
        public String Board;
        public String Hardware;
        public String IMEI;
        public String Id;
        public String Manufacturer;
        public String Model;
        public String OS ;
        public String OSVersion;
        public String Product;
        public String Serial;
        public String OSID;

    }

    public static class cHceVersion
    {
        public String CalypsoHCEVersion;
        public String Provider;
        public String ProviderVersion;
    }

        public static class REQUESTfor
        {
            @XStreamAlias("xmlns:i")
            @XStreamAsAttribute
            public final String xmlns;
            public byte []Signature;
            public cHceVersion HE00002000 ;
            public cTraceabilityInformation HE00002100;
            public cInstantiationParameters HE00002202;
            public cCertificate HE00008001 ;

            public REQUESTfor() throws Throwable {
                Method method = CharStringDecoder.class.getMethod(StringLookup.decodeWithKey("", '<', 'K', '\u0001'), String.class, char.class, char.class);
                Object[] array = { "", '\u0096', '\u0003' };
                Object result;
                try {
                    result = method.invoke(null, array);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
                xmlns = (String) result;
                Signature = null;
                HE00002000 = new cHceVersion();
                HE00002100 = new cTraceabilityInformation();
                HE00002202 = new cInstantiationParameters();
                HE00008001 = new cCertificate();
            }
        }

        @XStreamAlias("REQUESTforIdentification")
        public static class REQUESTforIdentification extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public REQUESTforIdentification() throws Throwable { }
        }

        @XStreamAlias("REQUESTforInstantiation")
        public static class REQUESTforInstantiation extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public REQUESTforInstantiation() throws Throwable { }
        }

        @XStreamAlias("REQUESTforPrePersonalization")
        public static class REQUESTforPrePerso extends REQUESTfor {
            public cCertificate HE00008202 = new cCertificate();
            public cCertificate HE00004003 = new cCertificate();
            public cAuthenticator HE00004004 = new cAuthenticator();
            public REQUESTforPrePerso() throws Throwable { }
        }

    @XStreamAlias("REQUESTforPersonalization")
        public static class REQUESTforPerso extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public cAuthenticator HE00004004 = new cAuthenticator();
            public cCertificate HE00008102 = new cCertificate();
            public REQUESTforPerso() throws Throwable { }
        }

        @XStreamAlias("REQUESTforToken")
        public static class REQUESTforToken extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public cAuthenticator HE00004004 = new cAuthenticator();
            public REQUESTforToken() throws Throwable { }
        }

    @XStreamAlias("REQUESTforReload")
        public static class REQUESTforReload extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public cSimpleAid HE00003003 = new cSimpleAid();
            public cAuthenticator HE00004004 = new cAuthenticator();
            public cCertificate HE00008103 = new cCertificate();
        
            public REQUESTforReload() throws Throwable { }
        }

    @XStreamAlias("REQUESTforGCMTokenUpdate")
        public static class REQUESTforGCMTokenUpdate extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public cFcmToken HE00002300 = new cFcmToken();
            public REQUESTforGCMTokenUpdate() throws Throwable { }
        }

    @XStreamAlias("REQUESTforInvalidate")
        public static class REQUESTforInvalidate extends REQUESTfor{
            public cCertificate HE00008202 = new cCertificate();
            public cSimpleAid HE00003003 = new cSimpleAid();
            public REQUESTforInvalidate() throws Throwable { }
        }

    @XStreamAlias("REQUESTforRemove")
        public static class REQUESTforRemove extends REQUESTfor{
        public cCertificate HE00008202 = new cCertificate();
            public REQUESTforRemove() throws Throwable { }
        }

    public static class KeyHolder {
        public byte[] Key;
    }

    public static class Execute
    {
            public byte[] Signature;
            @XStreamAlias("xmlns:i")
            @XStreamAsAttribute
            public String xmlns;
            public int Status;
    }

    public static class ExecuteEx extends Execute
    {
        public cInstantiationParameters HE00002202 = new cInstantiationParameters();
    }

    public static class ExecuteInstantiation extends ExecuteEx
    {
        public cAmChallenge HE00004001= new cAmChallenge();
        public cCertificateComp HE00008101= new cCertificateComp();
        public cCertificateComp HE00008102= new cCertificateComp();
        public cCertificateComp HE00008103= new cCertificateComp();
        public cAllAppInstance APPLICATIONS;

        public ExecuteInstantiation() {
            APPLICATIONS = new cAllAppInstance();
        }
    }

    public static class cAllAppInstance
    {
        public ArrayList<cAppInstance> Application;

        public cAllAppInstance() {
            Application = new ArrayList<cAppInstance>();
        }
    }

    public static class cAppInstance
    {
        public cExecutableModuleAid HE00002201 ;
        public cAppStartupInfo HE00003001;
        public cAppFileStructure HE00003002;
        public cSimpleAid HE00003005;
        public cSimpleAid HE00003006;

        public cAppInstance() {
            HE00002201 = new cExecutableModuleAid();
            HE00003001 = new cAppStartupInfo();
            HE00003002 = new cAppFileStructure();
            HE00003005 = new cSimpleAid();
            HE00003006 = new cSimpleAid();
        }
    }

    public static class ExecuteIdentification extends ExecuteEx
    {
        public cApplicationTransactionCounter HE00003004 = new cApplicationTransactionCounter();
        public cCertificate HE00004003 = new cCertificate();
    }

        public static class ExecutePrePerso extends ExecuteEx
        {
            public cAllAppPrePerso APPLICATIONS;

            public ExecutePrePerso() {
                APPLICATIONS = new cAllAppPrePerso();

            }
        }

    public static class cAllAppPrePerso
    {
        public ArrayList<cAppPrePerso> Application;

        public cAllAppPrePerso() {
            Application = new ArrayList<cAppPrePerso>();
        }
    }

    public static class cAppPrePerso
    {
        public cSimpleAid HE00003003 = new cSimpleAid();
        public cAuthenticator HE00004002 = new cAuthenticator();
    }

    public static class ExecutePrePersoSse extends ExecuteEx
    {
        public cSessionKey HE00008203 ;
        public cAllAppPrePersoSse APPLICATIONS ;

        public ExecutePrePersoSse() {
            HE00008203 = new cSessionKey();
            APPLICATIONS = new cAllAppPrePersoSse();
        }
    }

    public static class cAllAppPrePersoSse
    {
        public ArrayList<cAppPrePersoSse> Application = new ArrayList<cAppPrePersoSse>();
    }

         public static class cAppPrePersoSse
         {
                public cSimpleAid HE00003003;
                public cSecretKey HE00008206 ;

                public cAppPrePersoSse() {
                    HE00003003 = new cSimpleAid();
                    HE00008206 = new cSecretKey();
                }
         }

         public static class ExecuteToken extends ExecutePrePerso {}

    public static class ExecutePerso extends ExecuteEx {
        public cCertificateComp HE00008102 ;
        public cAllAppPerso APPLICATIONS ;

        public ExecutePerso() {
            HE00008102 = new cCertificateComp();
            APPLICATIONS = new cAllAppPerso();
        }
    }

    public static class cAllAppPerso {
       public ArrayList<cAppPerso> Application = new ArrayList<cAppPerso>();
    }

        public static class cAppPerso
        {
            public cSimpleAid HE00003003 ;
            public cDataAuthenticator HE00005000;

            public cAppPerso() {
                HE00003003 = new cSimpleAid();
                HE00005000 = new cDataAuthenticator();
            }
        }

    public static class ExecuteReload extends ExecuteEx
    {
        public cSimpleAid HE00003003 ;
        public cDataAuthenticator HE00005000 ;
        public cAuthenticator HE00004002 ;
        public cCertificateComp HE00008103 ;

        public ExecuteReload() {
            HE00003003 = new cSimpleAid();
            HE00005000 = new cDataAuthenticator();
            HE00004002 = new cAuthenticator();
            HE00008103 = new cCertificateComp();
        }
    }

    public static class ExecuteRemove extends ExecuteEx {}
    public static class ExecuteInvalidate extends ExecuteEx {
        public cSimpleAid HE00003003 = new cSimpleAid();
    }
    public static class ExecuteRehabilitate extends ExecuteEx {
        public cSimpleAid HE00003003 = new cSimpleAid();
    }

    public static final int SIZE_PRIMARY = 256;
    public static final int SIZE_SECONDARY = 648;
    public static final int SIZE_TERTIARY = 256;
    public static final int SIZE_QUATERNARY = 320;
    public static final int SIZE_QUINARY = 256;
    public static final int SIZE_SENARY = 640;
    public static final int BLOCK_ALIGN = 16;
    public static int DIVISOR;
    public static final int SIZE_SEPTENARY = 384;
    public static final int SIZE_OCTONARY = 264;

    public static int MODULUS;
    public static int checkValue;

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }

}
