package com.gallarix.hxkh;

import cn.jpush.android.service.JCommonService;

public class MyJGSxevice extends JCommonService {
}
