package fr.welrinia.hcelib;

import android.content.ComponentName;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.cardemulation.CardEmulation;
import android.os.Build;

import strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import codec.StringCodec;

public class cCardEmulation {
  private Context context = null;
  
  private static String resourceName;
  
  public static int step;
  
  public static int initialPhase;
  
  public static int maxAids = 4 << 4; 
  
  public static int phase;

  static {
    try {
      resourceName = "";
      initialPhase = 1;
      step = 2;
      Method decodeName = StringCodec.class.getMethod(StringDecoder.decode("", '\u00ae', '\u0005'), String.class, char.class, char.class);
      resourceName = (String) invoke(decodeName, null, resourceName, 'b', '\u0004');
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }
  
  public static int getCodeOne() {
    return 1;
  }
  
  public static int getCodeFiftyOne() {
    return 51;
  }
  
  public cCardEmulation(Context context) throws Throwable {
  	this.context = null;

    Exception error;
    failed: {
      if (context != null)
      {
        this.context = context;
        return;
      }

      Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", '\u0099', '\u0004'), String.class, char.class, char.class);
      String strTag;
      try {
        strTag = (String) invoke(decodeTag, null, "", '\u00d3', '\u0002');
      }
      catch (Exception e) {
        error = e;
        break failed;
      }

      Method decodeMsg = StringCodec.class.getMethod(StringDecoder.decode("", 'o', '\u0004'), String.class, char.class, char.class, char.class);
      String strMsg;
      try {
        strMsg = (String) invoke(decodeMsg, null, "", '\u000e', '\u00f0', '\u0001');
      }
      catch (Exception e) {
        error = e;
        break failed;
      }

      Method log = ErrorReporter.class.getMethod(StringDecoder.decode("", '\u00d3', '\u0002'), String.class, String.class);
      try {
        invoke(log, null, strTag, strMsg);
        return;
      }
      catch (Exception e) {
        error = e;
      }
    }

    //On devrait ne jamais lever une exception ici, dans le cas où c'est le cas on l'envoie !!!
    Method decodeTag = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u000e', '\u00f0', '\u0001'), String.class, char.class, char.class);
    String strContext = (String) invoke(decodeTag, null, "", '{', '\u0003');

    Method decodePrefix = StringCodec.class.getMethod(StringDecoder.decode("", '{', '\u0003'), String.class, char.class, char.class);
    StringBuilder builder = new StringBuilder().append((String) invoke(decodePrefix, null, "", '\u00f8', '\u0005'));

    Method describe = ErrorReporter.class.getMethod(StringDecoder.decode("", '\u00f8', '\u0005'), Throwable.class);
    String strErrorMsg = builder.append((String) invoke(describe, null, error)).toString();

    Method report = ErrorReporter.class.getMethod(StringDecoder.decode("", '`', '\u0005'), Context.class, String.class, String.class);
    invoke(report, null, context, strContext, strErrorMsg);

    this.context = null;
  }
  
  public boolean DeleteAidList() throws Throwable {

	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
	  {
		  final CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(context));
    
		  if (cardEmulation == null)
		  {
			  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u00e9', '>', '\0'), String.class, char.class, char.class, char.class);
			  String strTag = (String) invoke(decodeTag, null, "", '\u00e2', '\u00df', '\u0003');

			  Method decodeMsg = StringCodec.class.getMethod(StringDecoder.decode("", '\u009d', '\u0002'), String.class, char.class, char.class, char.class);
			  String strErrorMsg1 = (String) invoke(decodeMsg, null, "", '\u000b', '\u00c7', '\u0003');

			  Method report = ErrorReporter.class.getMethod(StringDecoder.decode("", '\u00d8', '\u0004'), Context.class, String.class, String.class);
			  invoke(report, null, context, strTag, strErrorMsg1);
			                                  
			  return false;
		  }
		  else
		  {
			  final ComponentName componentName = new ComponentName(context.getApplicationContext(), cCardService.class.getCanonicalName());

			  Method decodeCategory = StringCodec.class.getMethod(StringDecoder.decode("", ')', '\u0002'), String.class, char.class, char.class);
			  try
			  {
				  String strCategory = (String) invoke(decodeCategory, null, "", '\u00a7', '\u0004');
				  cardEmulation.removeAidsForService(componentName, strCategory);
				  return true;
			  }
			  catch(Exception e)
			  {		  
				  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u00db', 'b', '\0'), String.class, char.class, char.class);
				  String strTag = (String) invoke(decodeTag, null, "", '^', '\u0002');

				  Method decodePrefix = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u00cc', 'B', '\u0002'), String.class, char.class, char.class, char.class);
				  String strErrorMsg1 = new StringBuilder().append((String) invoke(decodePrefix, null, "", '\u00b3', '\r', '\u0002')).append(e.getMessage()).toString();

				  Method report = ErrorReporter.class.getMethod(StringDecoder.decodeExtended("", '\u00df', 'w', '\u0003'), Context.class, String.class, String.class);
				  invoke(report, null, context, strTag, strErrorMsg1);

				  return false;
			  }
		  }
	}

	return true;
  }
  
  /**
  * On récupère la liste des AID par categorie stockées dans le système.
  * Ensuite on la compare avec celle en paramètre afin de définir l'ensemble des AID non existants puis on les stocke.
  * 
  */
  @SuppressWarnings("unchecked")
  public boolean RegisterAidList(final byte[] AidList){
    try{

	  if (AidList == null){return true;}
      if (AidList.length == 1) {return true;}
		
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
      {
		  List<String> lAidValue = new ArrayList<String>(); 

		  final CardEmulation cardEmulation = CardEmulation.getInstance(NfcAdapter.getDefaultAdapter(context));
		
		  if (cardEmulation == null)
		  {
			  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", '\u008d', '\u0004'), String.class, char.class, char.class);
			  String strTag = (String) invoke(decodeTag, null, "", '`', '\u0005');

			  Method decodeMsg = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u00cb', '\u00fc', '\u0001'), String.class, char.class, char.class);
			  String strErrorMsg1 = (String) invoke(decodeMsg, null, "", 'l', '\u0002');

			  Method report = ErrorReporter.class.getMethod(StringDecoder.decodeExtended("", '\u00e2', '\u00df', '\u0003'), Context.class, String.class, String.class);
			  invoke(report, null, context, strTag, strErrorMsg1);
                 	                	
			  return false;
		  }

		  final ComponentName componentName = new ComponentName(context.getApplicationContext(), cCardService.class.getCanonicalName());

		  Method decodeCategory = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u009a', 'v', '\0'), String.class, char.class, char.class);
		  String strCategory = (String) invoke(decodeCategory, null, "", '\u008d', '\u0004');
		  List<String> storedAidList = cardEmulation.getAidsForService(componentName, strCategory);
                
		  if (storedAidList != null) {
			  for (String strVar : storedAidList) {
			  }
		  }
		  else {
			  storedAidList = new ArrayList<String>();
		  }

		  /* On Parse la liste en parametre et on extrait chaque AID */
		  Method parseMethod = cCardEmulation.class.getDeclaredMethod(StringDecoder.decodeExtended("", '\u000b', '\u00c7', '\u0003'), byte[].class);
		  List<String> lAidKey = (List<String>) invoke(parseMethod, this, AidList);

		  if (lAidKey.isEmpty()) /* CAS : Aucune AID par categorie trouvée */
		  { // Le Format du message incoming est incorrect ! On ne va donc pas ajouter de nvlle AID.

			  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", '\u0016', '\u0004'), String.class, char.class, char.class, char.class);
			  String strTag = (String) invoke(decodeTag, null);

			  Method decodeMsg = StringCodec.class.getMethod(StringDecoder.decode("", '\b', '\u0001'), String.class, char.class, char.class, char.class);
			  String strErrorMsg1 = (String) invoke(decodeMsg, null, "", '\u00cb', '\u00fc', '\u0001');

			  Method report = ErrorReporter.class.getMethod(StringDecoder.decodeExtended("", '\u009f', '\u0004', '\0'), Context.class, String.class, String.class);
			  invoke(report, null, context, strTag, strErrorMsg1);
				                	
			  return false;	
		  }

		  //LAIDKEY Contient les AID parsées par Categorie en paramètre
		  for(String str : lAidKey)
		  {
			  if (!storedAidList.contains(str))
				  if (lAidValue.isEmpty()) //Si jamais la liste des AID par categorie est vide on ajoute le 1 er AID
				  {lAidValue.add(str); }
				  else if (!lAidValue.contains(str)){lAidValue.add(str); }
		  }

		  /* A présent que le remplissage de la liste de nvl AID est faite
		   * il ne reste plus qu'à la stocker.
		  */

		  if (lAidValue.isEmpty())
		  {
			  return true;
		  }

		  Method decodeRegisterCategory = StringCodec.class.getMethod(StringDecoder.decodeExtended("", '\u0007', '\u00c4', '\u0003'), String.class, char.class, char.class);
		  Exception registerError;
		  register: {
			  try
			  {
				  String strRegisterCategory = (String) invoke(decodeRegisterCategory, null, "", '\u0016', '\u0004');
				  if(cardEmulation.registerAidsForService(componentName, strRegisterCategory ,lAidValue)){return true;} //enregistrement des AID dans Android !!
			  }
			  catch(Exception e)
			  {
				  registerError = e;
				  break register;
			  }

			  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", 'l', '\u0002'), String.class, char.class, char.class);
			  String strTag;
			  try
			  {
				  strTag = (String) invoke(decodeTag, null, "", '\b', '\u0001');
			  }
			  catch(Exception e)
			  {
				  registerError = e;
				  break register;
			  }

			  Method decodePrefix = StringCodec.class.getMethod(StringDecoder.decode("", '\u0010', '\u0004'), String.class, char.class, char.class, char.class);
			  String strPrefix;
			  try
			  {
				  strPrefix = (String) invoke(decodePrefix, null, "", '\u00a3', 'C', '\u0003');
			  }
			  catch(Exception e)
			  {
				  registerError = e;
				  break register;
			  }

			  Method decodeSuffix = StringCodec.class.getMethod(StringDecoder.decode("", '^', '\u0002'), String.class, char.class, char.class, char.class);
			  String strSuffix;
			  try
			  {
				  strSuffix = (String) invoke(decodeSuffix, null, "", '\u00b6', '\u00a8', '\0');
			  }
			  catch(Exception e)
			  {
				  registerError = e;
				  break register;
			  }

			  String strErrorMsg1 = new StringBuilder().append(strPrefix).append(lAidValue.size()).append(strSuffix).toString();

			  Method report = ErrorReporter.class.getMethod(StringDecoder.decodeExtended("", '\u00b3', '\r', '\u0002'), Context.class, String.class, String.class);
			  try
			  {
				  invoke(report, null, context, strTag, strErrorMsg1);
			  }
			  catch(Exception e)
			  {
				  registerError = e;
				  break register;
			  }
                 	                
			  return false;
		  }

		  Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", 'A', '\0'), String.class, char.class, char.class, char.class);
		  String strTag = (String) invoke(decodeTag, null, "", '\u00bc', '\u00d1', '\u0002');

		  Method decodePrefix = StringCodec.class.getMethod(StringDecoder.decode("", '2', '\u0003'), String.class, char.class, char.class, char.class);
		  String strErrorMsg1 = new StringBuilder().append((String) invoke(decodePrefix, null, "", '\u009a', 'v', '\0')).append(registerError.getMessage()).toString();

		  Method report = ErrorReporter.class.getMethod(StringDecoder.decode("", '\u00a7', '\u0004'), Context.class, String.class, String.class);
		  invoke(report, null, context, strTag, strErrorMsg1);
             	                	
		  return false;
      }		  

      return true;
	}
    catch(Throwable thrown) {
    	throw sneakyThrow(thrown);
    }
  }

  /**
  *  Parse la liste d'AID pour récupérer les AID singulières
  */
  private List<String> parseAidList(byte[] aidList)
					throws Throwable {

    List<String> lAidKey = new ArrayList<String>();
    
    byte[] buffer = aidList;
    
    int numOfAID = buffer[0];
    int mPos = 1;

    for (int i = 0; i < numOfAID; i++) {
      int aidLength;
      parsed: {
        Exception error;
        failed: {
          int start;
          try {
            aidLength = buffer[mPos];

            if (aidLength < 5 || aidLength > 16) {
              break parsed;
            }

            byte[] aidByte = new byte[aidLength];
            System.arraycopy(buffer, mPos + 1, aidByte, 0, aidLength);
            start = 5;
          }
          catch (Exception e) {
            error = e;
            break failed;
          }

          for (; start <= aidLength; start++) {
            Method toAidString = CipherTable.class.getMethod(StringDecoder.decodeExtended("", '\u00c0', ';', '\u0003'), byte[].class, long.class, long.class);
            String AidString;
            try {
              AidString = (String) invoke(toAidString, null, buffer, mPos + 1L, (long) start);
            }
            catch (Exception e) {
              error = e;
              break failed;
            }
            lAidKey.add(AidString);
          }
          break parsed;
        }

        Method decodeTag = StringCodec.class.getMethod(StringDecoder.decode("", 'E', '\u0003'), String.class, char.class, char.class, char.class);
        String strTag = (String) invoke(decodeTag, null, "", '\u0007', '\u00c4', '\u0003');

        Method decodePrefix = StringCodec.class.getMethod(StringDecoder.decode("", '\u00b1', '\u0001'), String.class, char.class, char.class, char.class);
        String strErrorMsg1 = new StringBuilder().append((String) invoke(decodePrefix, null, "", '\u00db', 'b', '\0')).append(error.getMessage()).toString();

        Method report = ErrorReporter.class.getMethod(StringDecoder.decodeExtended("", '\u0086', '\u00cf', '\u0001'), Context.class, String.class, String.class);
        invoke(report, null, context, strTag, strErrorMsg1);

        return new ArrayList<String>();
      }

      // resets the static counters when their check fails
      Method offsetMethod = cCardEmulation.class.getMethod(StringDecoder.decodeExtended("", '?', '\u0004', '\u0002'));
      if ((maxAids + ((Integer) invoke(offsetMethod, null)).intValue()) * maxAids % step != phase)
      {
        Method maxAidsMethod = cCardEmulation.class.getMethod(StringDecoder.decode("", '\u0015', '\0'));
        maxAids = (Integer) invoke(maxAidsMethod, null);
        Method phaseMethod = cCardEmulation.class.getMethod(StringDecoder.decode("", '\u00ff', '\u0005'));
        phase = (Integer) invoke(phaseMethod, null);
      }

      mPos += (1 + aidLength);
    }
	    
    return lAidKey;
  }

  /**
   * Calls a method found by reflection and rethrows what the called method threw.
   */
  private static Object invoke(Method method, Object target, Object... args) throws Throwable {
    try {
      return method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /**
   * Rethrows any throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
