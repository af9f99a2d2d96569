package com.norvonix.primary.achievement;

import java.io.Serializable;

/** One exam of the list (TestData fills it from exam_id, publish_time, exam_name, publish_name). */
public class TestItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long businessId;
    public String time;
    public String testName;
    public String publisher;
}
