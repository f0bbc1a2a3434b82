package fr.welrinia.hcelib;

import strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import codec.CharStringDecoder;

public class ElapsedTimer {
   public static int modulus;
   public static int expectedCheck;
   public static int step;
   public static int seed;
   private long lastTime = 0;
   private long currentTime = 0;
   private static java.lang.String key;
   private boolean running = false;
   private boolean enabled = true;

   static {
      try {
         key = "";
         step = 1;
         seed = 61;
         modulus = 2;
         // The decoding method is looked up by an encoded name at runtime
         Method method = CharStringDecoder.class.getMethod(StringDecoder.decode("", '\u00d5', '$', '\0'),
               java.lang.String.class, char.class, char.class, char.class);
         Object result;
         try {
            result = method.invoke(null, key, '!', '\u00e9', '\0');
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         key = (java.lang.String) result;
      }
      catch (java.lang.Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   public boolean isEnabled() {
      try {
         int currentSeed = seed;
         Method method = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", ' ', '\u0003'));
         Object result;
         try {
            result = method.invoke(null);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         if (currentSeed * (((Integer) result).intValue() + currentSeed) % modulus != 0) {
            seed = 75;
            expectedCheck = 9;
         }
         return enabled;
      }
      catch (java.lang.Throwable throwable) {
         throw rethrow(throwable);
      }
   }


   public static int getOne() {
      return 1;
   }


   public static int getZero() {
      return 0;
   }


   public static int getSix() {
      return 6;
   }

   public void start() {
      try {
         lastTime = System.currentTimeMillis();
         int currentSeed = seed;
         int check = (step + currentSeed) * currentSeed % modulus;
         Method method = ElapsedTimer.class.getMethod(StringDecoder.decode("", '\u000f', 'F', '\0'));
         Object result;
         try {
            result = method.invoke(null);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         if (check != ((Integer) result).intValue()) {
            Method seedMethod = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", '\f', '\u0003'));
            Object seedResult;
            try {
               seedResult = seedMethod.invoke(null);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            seed = (Integer) seedResult;
            Method checkMethod = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", 'o', '\0'));
            Object checkResult;
            try {
               checkResult = checkMethod.invoke(null);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            expectedCheck = (Integer) checkResult;
         }
         running = true;
      }
      catch (java.lang.Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   public void reset() {
      enabled = true;
      running = false;
      lastTime = System.currentTimeMillis();
      if ((seed * (step + seed) % modulus) != expectedCheck) {
         seed = 66;
         expectedCheck = 17;
      }
   }

   public void stop() throws Throwable {
      int currentSeed = seed;
      int check = (step + currentSeed) * currentSeed % modulus;
      Method method = ElapsedTimer.class.getMethod(StringDecoder.decode("", '\u0095', 'N', '\0'));
      Object result;
      try {
         result = method.invoke(null);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
      if (check != ((Integer) result).intValue()) {
         Method seedMethod = ElapsedTimer.class.getMethod(StringDecoder.decode("", '{', '\b', '\u0001'));
         Object seedResult;
         try {
            seedResult = seedMethod.invoke(null);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         seed = (Integer) seedResult;
         expectedCheck = 17;
      }
      enabled = false;
      running = false;
   }

   public void update() throws Throwable {
      Method method = ElapsedTimer.class.getMethod(StringDecoder.decode("", ';', '\u009a', '\u0001'));
      Object result;
      try {
         result = method.invoke(null);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
      int sum = ((Integer) result).intValue() + step;
      Method factorMethod = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", '\u00f3', '\u0005'));
      Object factorResult;
      try {
         factorResult = factorMethod.invoke(null);
      } catch (InvocationTargetException e) {
         throw e.getCause();
      }
      if (sum * ((Integer) factorResult).intValue() % modulus != expectedCheck) {
         Method seedMethod = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", ' ', '\0'));
         Object seedResult;
         try {
            seedResult = seedMethod.invoke(null);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         seed = (Integer) seedResult;
         Method checkMethod = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", 'X', '\u0002'));
         Object checkResult;
         try {
            checkResult = checkMethod.invoke(null);
         } catch (InvocationTargetException e) {
            throw e.getCause();
         }
         expectedCheck = (Integer) checkResult;
      }
      running = false;
   }

   public long getElapsed() {
      try {
         currentTime = System.currentTimeMillis();
         if (!running) {
            return 0;
         }
         int currentSeed = seed;
         if (currentSeed * (step + currentSeed) % modulus != 0) {
            seed = 78;
            Method method = ElapsedTimer.class.getMethod(StringDecoder.decodeShort("", '\u0013', '\u0002'));
            Object result;
            try {
               result = method.invoke(null);
            } catch (InvocationTargetException e) {
               throw e.getCause();
            }
            expectedCheck = (Integer) result;
         }
         return (currentTime - lastTime);
      }
      catch (java.lang.Throwable throwable) {
         throw rethrow(throwable);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
