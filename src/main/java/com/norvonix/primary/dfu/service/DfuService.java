package com.norvonix.primary.dfu.service;

import no.nordicsemi.android.dfu.DfuBaseService;

/** Sends the firmware file named in the intent to the chosen device (DfuInitiatorActivity starts it). */
public class DfuService extends DfuBaseService {
}
