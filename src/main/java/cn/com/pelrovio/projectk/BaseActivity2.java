package cn.com.pelrovio.projectk;

/** Base of the meeting creation screen: the same title bar and helpers as BaseActivity (a FragmentActivity). */
public class BaseActivity2 extends BaseActivity {
}
