package com.zenrania.app

import com.zenrania.stub.BackendStub
import java.io.File

/** Starts a fresh backend stand-in on the sample data and points the app at it. */
object TestBackend {
    const val SAMPLE_WALLET = "2EgkiBKyu9muqfHg79sy93KnMV3qCCW69Vkie1WuT7R5"

    fun start(): BackendStub {
        val stub = BackendStub(File("stubs/sample-data.json"))
        System.setProperty("zenrania.apiBaseUrl", stub.start())
        // The wallet stand-in's key is the sample wallet's, so its balances come from the data.
        System.setProperty("zenrania.stubWallet.seed", "f342227f6fc916a09a12b08bd85857d79237ef5028eaf2d06b0d02fecc7f70ef")
        return stub
    }
}
