package cn.com.pelrovio.projectk.act.person;

/** The profile screen under the name other callers use (extras isME / UserID / userBean); PersonInfoAct2 does the work. */
public class PersonInfoAct extends PersonInfoAct2 {
}
