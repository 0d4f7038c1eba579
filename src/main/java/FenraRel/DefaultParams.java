/*
 * Presets a ParamsBase by calling setup with fixed arguments, then setting mode to 3.
 */
package FenraRel;

class DefaultParams extends ParamsBase
{
   public DefaultParams()
   {
      setup(7,5,false);
      mode = 3;
   }
}
