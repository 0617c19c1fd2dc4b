/*
 * Holds the full names of this package's two custom permissions as string constants.
 */
package com.galtevio.yummygummy;

public final class Manifest
{
   public static final class permission
   {
      public static final String C2D_MESSAGE = "com.galtevio.yummygummy.permission.C2D_MESSAGE" ;
      public static final String RECEIVE_ADM_MESSAGE = "com.galtevio.yummygummy.permission.RECEIVE_ADM_MESSAGE" ;
   }
}
