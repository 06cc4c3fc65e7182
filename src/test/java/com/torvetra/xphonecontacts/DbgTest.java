package com.torvetra.xphonecontacts;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
@RunWith(RobolectricTestRunner.class)
public class DbgTest {
  @Test public void t() {
    android.view.View v = android.view.LayoutInflater.from(org.robolectric.RuntimeEnvironment.getApplication()).inflate(R.layout.home_dial_page, null);
    System.out.println("DBG inflated " + v.findViewById(R.id.delete).isEnabled() + " " + v.findViewById(R.id.contact_list).getVisibility());
    try {
      android.content.res.XmlResourceParser xp = org.robolectric.RuntimeEnvironment.getApplication().getResources().getLayout(R.layout.home_dial_page);
      int ev;
      while ((ev = xp.next()) != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
        if (ev == org.xmlpull.v1.XmlPullParser.START_TAG && xp.getName().equals("ImageView")) {
          android.util.AttributeSet as = android.util.Xml.asAttributeSet(xp);
          for (int i = 0; i < as.getAttributeCount(); i++) System.out.println("DBG attr " + as.getAttributeName(i) + " res=" + Integer.toHexString(as.getAttributeNameResource(i)) + " = " + as.getAttributeValue(i));
          android.content.res.TypedArray ta = org.robolectric.RuntimeEnvironment.getApplication().obtainStyledAttributes(as, new int[]{android.R.attr.enabled});
          System.out.println("DBG styled enabled=" + ta.getBoolean(0, true) + " has=" + ta.hasValue(0));
        }
      }
    } catch (Exception e) { throw new RuntimeException(e); }
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
    android.view.View d = c.get().findViewById(R.id.delete);
    System.out.println("DBG after create " + (d == null ? null : d.isEnabled()));
    c.start(); System.out.println("DBG after start " + c.get().findViewById(R.id.delete).isEnabled());
    c.resume(); System.out.println("DBG after resume " + c.get().findViewById(R.id.delete).isEnabled());
    c.visible(); System.out.println("DBG after visible " + c.get().findViewById(R.id.delete).isEnabled());
    android.widget.TextView t = c.get().findViewById(R.id.phone_view);
    System.out.println("DBG text '" + t.getText() + "'");
  }
}
