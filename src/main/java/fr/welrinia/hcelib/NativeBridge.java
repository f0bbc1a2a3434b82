package fr.welrinia.hcelib;

import strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import codec.CharStringDecoder;

public class NativeBridge {
   public static int modulus;
   public static int expectedCheck;
   public static int step;
   public static int seed;

   static {
      try {
         seed = 27;
         step = 1;
         modulus = 2;
         int currentSeed = seed;
         if ((step + currentSeed) * currentSeed % modulus != expectedCheck) {
            seed = 51;
            Method checkMethod = NativeBridge.class.getMethod(StringDecoder.decodeShort("", 'e', '\u0005'));
            Object checkResult;
            try {
               checkResult = checkMethod.invoke(null);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            expectedCheck = (Integer) checkResult;
         }
         // The library name is decoded by a method looked up by an encoded name
         Method libraryNameMethod = CharStringDecoder.class.getMethod(StringDecoder.decode("", '\u0012', '\u00b3', '\u0001'),
               java.lang.String.class, char.class, char.class);
         Object libraryName;
         try {
            libraryName = libraryNameMethod.invoke(null, "", '\u00ce', '\u0004');
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         System.loadLibrary((java.lang.String) libraryName);
      }
      catch (java.lang.Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   public static native java.lang.String PYG52d(java.lang.Object thisClass);

   public static native int KqUa25(java.lang.Object thisClass, java.lang.String strClassName);

   public static native boolean UlmThy(java.lang.Object thisClass, java.lang.String strClassName);

   public static native java.lang.String PuUSbY(java.lang.Object thisClass, int[] data);

   public static native byte[] xlb1wt(java.lang.Object thisClass);

   public static native int x9RxKJ(java.lang.Object thisClass);

   public static native java.lang.String VCA5Af(java.lang.Object thisClass, int[] data);

   public static native java.lang.String iOTgXS(java.lang.Object thisClass, int code, java.lang.String name, java.lang.String[] data, java.lang.String value, int[] data1);

   public static native java.lang.String gluKT2(java.lang.Object thisClass);

   public static native boolean FQPAQX(java.lang.Object thisClass, java.lang.String strClassName, java.lang.String Method, java.lang.String Signature, java.lang.String value);

   public static native boolean OOrj4n(java.lang.Object thisClass, java.lang.String strClassName);

   public static native java.lang.String lViZK9();

   public static native void dhyDUV(java.lang.Object thisClass, int NbSeqListener);

   public static native void Gd0vqn(java.lang.Object thisClass);

   public static native byte[] SuX14j(java.lang.Object thisClass, byte[] data, int startsir);

   public static native void XLf52z();

   public static native void tMHGKB();

   public static native int xmwjvA(java.lang.Object thisClass, java.lang.String strClassName);

   public static native int cvsVRi(java.lang.Object thisClass, java.lang.String strClassName);

   public static native boolean UHWhYZ(java.lang.String A1, java.lang.String A2);

   public static native java.lang.String yW_ypo(int ver);

   public static native int pOi6RZ(java.lang.Object thisClass, java.lang.String strClassName);

   public static native byte[] AJiscO(byte[] data);

   public static native boolean seyXI3(byte[] data);

   public static int getCode() {
      return 26;
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
