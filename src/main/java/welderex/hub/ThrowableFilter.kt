/*
 * Extension functions that give receiver-style call syntax over static helpers in LoggerProvider
 * and StreamUtils. Each one forwards its receiver and arguments unchanged and returns whatever the
 * helper returns, so the behaviour and the error handling live in those helpers. Sinks and sources
 * are covered for File, Socket, Path, stream and virtual file system receivers, along with
 * hashing, HMAC and cipher wrappers around Sink and ByteSource.
 */
package welderex.hub

import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.file.OpenOption
import java.nio.file.Path
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.Mac
import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement

/**
 * The receiver may be null, since T is bounded by Closeable?.
 */
fun <T : Closeable?, R> T.use(block: (T) -> R) = StreamUtils.use(this, block)

// file

@Throws(FileNotFoundException::class)
fun File.openSink() = LoggerProvider.openSink(this)

@JvmOverloads
@Throws(FileNotFoundException::class)
fun File.sinkFile(append: Boolean = false) = LoggerProvider.sinkFile(this, append)

fun OutputStream.sinkStream() = LoggerProvider.sinkStream(this)

@Throws(IOException::class)
fun Socket.sinkSocket() = LoggerProvider.sinkSocket(this)

/**
 * Tells the animal-sniffer signature check to skip this function, which uses java.nio.file types.
 */
@IgnoreJRERequirement
@Throws(IOException::class)
fun Path.sinkPath(vararg options: OpenOption) = LoggerProvider.sinkPath(this, *options)

@Throws(IOException::class)
fun VirtualFileSystem.wrapSource(path: VirtualPath) = LoggerProvider.wrapSource(this, path)

fun Sink.bufferSink() = StreamUtils.bufferSink(this)

fun Sink.hashingSink(digest: MessageDigest) = LoggerProvider.hashingSink(this, digest)

fun Sink.hmacSink(mac: Mac) = LoggerProvider.hmacSink(this, mac)

fun Sink.cipherSink(cipher: Cipher) = LoggerProvider.cipherSink(this, cipher)

@Throws(FileNotFoundException::class)
fun File.source() = LoggerProvider.source(this)

fun InputStream.sourceStream() = LoggerProvider.sourceStream(this)

@Throws(IOException::class)
fun Socket.sourceSocket() = LoggerProvider.sourceSocket(this)

@IgnoreJRERequirement
@Throws(IOException::class)
fun Path.sourcePath(vararg options: OpenOption) = LoggerProvider.sourcePath(this, *options)

fun ByteSource.hashingSource(digest: MessageDigest) = LoggerProvider.hashingSource(this, digest)

fun ByteSource.hmacSource(mac: Mac) = LoggerProvider.hmacSource(this, mac)

fun ByteSource.cipherSource(cipher: Cipher) = LoggerProvider.cipherSource(this, cipher)

// resource


fun ByteSource.bufferSource() = StreamUtils.bufferSource(this)

fun ClassLoader.resource() = LoggerProvider.resource(this)


// black


fun blackhole() = StreamUtils.blackhole()


fun AssertionError.isAndroidGetsocknameError() = LoggerProvider.isAndroidGetsocknameError(this)
