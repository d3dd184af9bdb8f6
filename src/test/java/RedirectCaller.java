/** Input for call redirection: its call to concat goes to XRayRedirect once that is transformed. */
public class RedirectCaller {
   public String greet() {
      // This gives "hello world" unpatched, and "HELLO" once the call is redirected.
      return "hello".concat(" world");
   }
}
