/** Input for the transformer's second full-bright pattern: the packed light is stored, not returned. */
public class PackedLight {
   public static int pack(int block, int sky) {
      // With 0 and 0 this gives 0, the value the test expects before x-ray is on.
      int packed = sky << 20 | block << 4;
      return packed;
   }
}
