/*
 * Declares named int constants. All but loadingOverlay are plain literals, so they are
 * compile-time constants: usable as switch case labels and copied by javac into each class that
 * reads them, which must be recompiled if a value changes. No methods or instance state.
 */
package app.audio;

import study.focustimer.pomodorotimer.R;

public final class ResourceIds {
   /**
    * The only constant taken from R, so its value follows whatever R.id.loadingOverlay holds in
    * the build; whether it counts as a compile-time constant depends on how R declares it.
    */
   public static final int loadingOverlay = R.id.loadingOverlay;
   /**
    * Uppercase names come in pairs, a plain one and a 0-suffixed one, A through Z, giving 52
    * constants; the plain uppercase values strictly increase from A to Z.
    */
   public static final int resourceIdA = 2131361963;
   /**
    * The 0-suffixed uppercase values also strictly increase from A0 to Z0 and all lie above every
    * plain uppercase value, so the two groups never overlap.
    */
   public static final int resourceIdA0 = 2131362256;
   public static final int resourceIdB = 2131361964;
   public static final int resourceIdB0 = 2131362260;
   public static final int resourceIdC = 2131361965;
   public static final int resourceIdC0 = 2131362261;
   public static final int resourceIdD = 2131361967;
   public static final int resourceIdD0 = 2131362262;
   public static final int resourceIdE = 2131361980;
   public static final int resourceIdE0 = 2131362291;
   public static final int resourceIdF = 2131361981;
   public static final int resourceIdF0 = 2131362292;
   public static final int resourceIdG = 2131361982;
   public static final int resourceIdG0 = 2131362293;
   public static final int resourceIdH = 2131361991;
   public static final int resourceIdH0 = 2131362294;
   public static final int resourceIdI = 2131361993;
   public static final int resourceIdI0 = 2131362295;
   public static final int resourceIdJ = 2131362007;
   public static final int resourceIdJ0 = 2131362296;
   public static final int resourceIdK = 2131362008;
   public static final int resourceIdK0 = 2131362297;
   public static final int resourceIdL = 2131362009;
   public static final int resourceIdL0 = 2131362298;
   public static final int resourceIdM = 2131362010;
   public static final int resourceIdM0 = 2131362302;
   public static final int resourceIdN = 2131362011;
   public static final int resourceIdN0 = 2131362303;
   public static final int resourceIdO = 2131362012;
   public static final int resourceIdO0 = 2131362311;
   public static final int resourceIdP = 2131362013;
   public static final int resourceIdP0 = 2131362312;
   public static final int resourceIdQ = 2131362030;
   public static final int resourceIdQ0 = 2131362322;
   public static final int resourceIdR = 2131362034;
   public static final int resourceIdR0 = 2131362334;
   public static final int resourceIdS = 2131362037;
   public static final int resourceIdS0 = 2131362335;
   public static final int resourceIdT = 2131362039;
   public static final int resourceIdT0 = 2131362336;
   public static final int resourceIdU = 2131362040;
   public static final int resourceIdU0 = 2131362337;
   public static final int resourceIdV = 2131362049;
   public static final int resourceIdV0 = 2131362338;
   public static final int resourceIdW = 2131362057;
   public static final int resourceIdW0 = 2131362339;
   public static final int resourceIdX = 2131362087;
   public static final int resourceIdX0 = 2131362343;
   public static final int resourceIdY = 2131362088;
   public static final int resourceIdY0 = 2131362347;
   public static final int resourceIdZ = 2131362089;
   public static final int resourceIdZ0 = 2131362348;
   /**
    * Lowercase names a through t come in threes (plain, 0 and 1); u through z have only the plain
    * and 0 forms, so a lookup keyed by letter finds no 1 variant past t.
    */
   public static final int resourceIdLowerA = 2131361807;
   /**
    * Each lowercase group strictly increases from a to z, and the groups sit in separate ranges:
    * plain lowercase below all uppercase, 0-suffixed lowercase between plain and 0-suffixed
    * uppercase, 1-suffixed lowercase above everything else. So all 124 literals are distinct and
    * can share one switch.
    */
   public static final int resourceIdLowerA0 = 2131362092;
   public static final int resourceIdLowerA1 = 2131362349;
   public static final int resourceIdLowerB = 2131361864;
   public static final int resourceIdLowerB0 = 2131362099;
   public static final int resourceIdLowerB1 = 2131362350;
   public static final int resourceIdLowerC = 2131361875;
   public static final int resourceIdLowerC0 = 2131362110;
   public static final int resourceIdLowerC1 = 2131362351;
   public static final int resourceIdLowerD = 2131361876;
   public static final int resourceIdLowerD0 = 2131362112;
   public static final int resourceIdLowerD1 = 2131362352;
   public static final int resourceIdLowerE = 2131361877;
   public static final int resourceIdLowerE0 = 2131362114;
   public static final int resourceIdLowerE1 = 2131362388;
   public static final int resourceIdLowerF = 2131361884;
   public static final int resourceIdLowerF0 = 2131362115;
   public static final int resourceIdLowerF1 = 2131362395;
   public static final int resourceIdLowerG = 2131361892;
   public static final int resourceIdLowerG0 = 2131362138;
   public static final int resourceIdLowerG1 = 2131362396;
   public static final int resourceIdLowerH = 2131361893;
   public static final int resourceIdLowerH0 = 2131362142;
   public static final int resourceIdLowerH1 = 2131362404;
   public static final int resourceIdLowerI = 2131361894;
   public static final int resourceIdLowerI0 = 2131362143;
   public static final int resourceIdLowerI1 = 2131362409;
   public static final int resourceIdLowerJ = 2131361895;
   public static final int resourceIdLowerJ0 = 2131362145;
   public static final int resourceIdLowerJ1 = 2131362410;
   public static final int resourceIdLowerK = 2131361902;
   public static final int resourceIdLowerK0 = 2131362149;
   public static final int resourceIdLowerK1 = 2131362412;
   public static final int resourceIdLowerL = 2131361910;
   public static final int resourceIdLowerL0 = 2131362157;
   public static final int resourceIdLowerL1 = 2131362425;
   public static final int resourceIdLowerM = 2131361920;
   public static final int resourceIdLowerM0 = 2131362159;
   public static final int resourceIdLowerM1 = 2131362426;
   public static final int resourceIdLowerN = 2131361921;
   public static final int resourceIdLowerN0 = 2131362193;
   public static final int resourceIdLowerN1 = 2131362434;
   public static final int resourceIdLowerO = 2131361922;
   public static final int resourceIdLowerO0 = 2131362202;
   public static final int resourceIdLowerO1 = 2131362444;
   public static final int resourceIdLowerP = 2131361924;
   public static final int resourceIdLowerP0 = 2131362206;
   public static final int resourceIdLowerP1 = 2131362445;
   public static final int resourceIdLowerQ = 2131361925;
   public static final int resourceIdLowerQ0 = 2131362207;
   public static final int resourceIdLowerQ1 = 2131362446;
   public static final int resourceIdLowerR = 2131361947;
   public static final int resourceIdLowerR0 = 2131362212;
   public static final int resourceIdLowerR1 = 2131362451;
   public static final int resourceIdLowerS = 2131361952;
   public static final int resourceIdLowerS0 = 2131362217;
   public static final int resourceIdLowerS1 = 2131362452;
   public static final int resourceIdLowerT = 2131361953;
   public static final int resourceIdLowerT0 = 2131362231;
   public static final int resourceIdLowerT1 = 2131362453;
   public static final int resourceIdLowerU = 2131361956;
   public static final int resourceIdLowerU0 = 2131362234;
   public static final int resourceIdLowerV = 2131361957;
   public static final int resourceIdLowerV0 = 2131362236;
   public static final int resourceIdLowerW = 2131361959;
   public static final int resourceIdLowerW0 = 2131362239;
   public static final int resourceIdLowerX = 2131361960;
   public static final int resourceIdLowerX0 = 2131362243;
   public static final int resourceIdLowerY = 2131361961;
   public static final int resourceIdLowerY0 = 2131362244;
   /**
    * Last constant of the table.
    */
   public static final int resourceIdLowerZ = 2131361962;
   public static final int resourceIdLowerZ0 = 2131362249;
}
