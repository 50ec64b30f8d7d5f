package com.gallarix.hxkh;

import static org.junit.Assert.*;
import com.gallarix.hxkh.Activity.MainActivity;
import org.junit.Test;

public class LoginJobTest extends JobTestBase {
    @Test
    public void loginOpensHome() {
        MainActivity main = login("zhangsan");
        waitFor("mine", () -> main.findViewById(R.id.tv_username) != null);
        assertEquals("张三", text(main.findViewById(R.id.fl_mine), R.id.tv_username));
    }
}
