/** Input for call redirection: calls taking and giving a String in RedirectCaller come here. */
public class XRayRedirect {
   public static String rh_RedirectCaller(String receiver, String argument) {
      return receiver.toUpperCase();
   }
}
