/**
 * Input for call redirection: calls taking and giving a String in RedirectCaller come to the rh_
 * method, and calls on a String giving an int in LengthCaller to the rf_ one.
 */
public class XRayRedirect {
   public static String rh_RedirectCaller(String receiver, String argument) {
      // The argument is ignored, so the redirect shows up as a change of case.
      return receiver.toUpperCase();
   }

   public static int rf_LengthCaller(String receiver) {
      // length never gives this value, so a result of -1 proves the redirect took place.
      return -1;
   }
}
