package com.selvolio.chainup.ui.activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The QR capture screen IntentIntegrator opens (AddAddressActivity scans a withdraw address).
 */
class ScanningActivity : CaptureActivity()
