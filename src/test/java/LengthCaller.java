/** Input for rf_ redirection: its call to length goes to XRayRedirect.rf_LengthCaller. */
public class LengthCaller {
   public int count() {
      // This gives 5 unpatched, and -1 once the call is redirected.
      return "hello".length();
   }
}
