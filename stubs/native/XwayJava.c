/*
 * Stand-in for the XWAY network SDK library "XwayJava" (device SDK) behind
 * com.prinofen.util.sdkxway.JNIAccess.XwayAccess. No such SDK exists on this
 * machine; written from this project's callers (XwayAccess.java and
 * xway/XwayDriver.java): the native methods XwayAccess declares.
 *
 * A connection (NNetOpen token) carries each frame sent on its S7 socket to
 * the PLC stand-in on 127.0.0.1:502 as XWAY over TCP (see xwaytcp.h), from
 * local station 63 of the destination's network to the destination given to
 * NNetAttach / NNetNewDstAddr (network, station, gate: the first three
 * levels), and hands back the PLC's answer. The TCP connection is made at
 * the first frame and made again after a failure. Timer1 of NNetAttach is
 * the answer timeout in ms. Driver ids are accepted as given; MPS services
 * are not offered. On failure the methods return NOK (-1) and set
 * XwayAccess.IsNetError and NetErrorMsg ("EREMOTENACK" for a negative
 * network acknowledgement, which XwayDriver retries).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include "xwaytcp.h"

#define OK                  1
#define NOK                 (-1)
#define MAX_CONNECTIONS     32
#define S7_PROTOCOL         0
#define FIRST_SOCKET        0x10
#define LOCAL_STATION       63
#define DEFAULT_TIMEOUT     3000

typedef struct {
    int used;
    int driver;
    int socket;             /* attached S7 socket, -1 if none */
    int dest[6];
    int timeout;            /* ms */
    int fd;                 /* TCP link to the PLC stand-in, -1 if none */
} XwayConnection;

static XwayConnection connections[MAX_CONNECTIONS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void setNetError(JNIEnv *env, jobject self, const char *msg)
{
    jclass c = (*env)->GetObjectClass(env, self);
    jfieldID isNet = (*env)->GetFieldID(env, c, "IsNetError", "Z");
    jfieldID netMsg = (*env)->GetFieldID(env, c, "NetErrorMsg", "Ljava/lang/String;");
    if (isNet == NULL || netMsg == NULL)
        return;
    (*env)->SetBooleanField(env, self, isNet, JNI_TRUE);
    (*env)->SetObjectField(env, self, netMsg, (*env)->NewStringUTF(env, msg));
}

/* the connection of a token, NULL (and the error set) if there is none */
static XwayConnection *getConnection(JNIEnv *env, jobject self, jint handle)
{
    if (handle < 0 || handle >= MAX_CONNECTIONS || !connections[handle].used) {
        setNetError(env, self, "EBADHANDLE: connection not opened");
        return NULL;
    }
    return &connections[handle];
}

static void closeLink(XwayConnection *c)
{
    if (c->fd >= 0)
        close(c->fd);
    c->fd = -1;
}

/* sends a frame to the attached destination, connecting first if needed */
static int sendFrame(JNIEnv *env, jobject self, XwayConnection *c, jbyteArray msg, int len)
{
    unsigned char hdr[XWAYTCP_HDRSIZE];
    unsigned char data[XWAYTCP_MAXFRAME];
    int tries;
    if (c->socket < 0) {
        setNetError(env, self, "ENOSOCKET: S7 socket not attached");
        return NOK;
    }
    if (len < 0 || len > XWAYTCP_MAXFRAME || len > (*env)->GetArrayLength(env, msg)) {
        setNetError(env, self, "EBADLENGTH: bad message length");
        return NOK;
    }
    (*env)->GetByteArrayRegion(env, msg, 0, len, (jbyte *) data);
    xwaytcp_header(hdr, LOCAL_STATION, c->dest[0], 0, c->dest[1], c->dest[0], c->dest[2]);
    for (tries = 0; tries < 2; tries++) {
        if (c->fd < 0)
            c->fd = xwaytcp_connect();
        if (c->fd < 0)
            break;
        if (xwaytcp_send(c->fd, hdr, data, len) == len)
            return len;
        closeLink(c);
    }
    setNetError(env, self, "ECONNREFUSED: PLC not reachable on " XWAYTCP_HOST);
    return NOK;
}

/* receives an answer into msg; returns its length, 0 if none came in time */
static int receiveFrame(JNIEnv *env, jobject self, XwayConnection *c, jbyteArray msg, int timeoutMs)
{
    unsigned char data[XWAYTCP_MAXFRAME];
    int room = (*env)->GetArrayLength(env, msg);
    int n = xwaytcp_receive(c->fd, data, room < XWAYTCP_MAXFRAME ? room : XWAYTCP_MAXFRAME, timeoutMs);
    if (n == XWAYTCP_TIMEOUT)
        return 0;
    if (n == XWAYTCP_NACK) {
        setNetError(env, self, "EREMOTENACK: negative acknowledgement");
        return NOK;
    }
    if (n < 0) {
        closeLink(c);
        setNetError(env, self, "ECONNRESET: connection to the PLC lost");
        return NOK;
    }
    (*env)->SetByteArrayRegion(env, msg, 0, n, (jbyte *) data);
    return n;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_Nothing
  (JNIEnv *env, jobject self, jshort NbMillionCycle)
{
    volatile long n = 0;
    long i;
    for (i = 0; i < (long) NbMillionCycle * 1000000L; i++)
        n++;
    return OK;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetOpen
  (JNIEnv *env, jobject self, jbyte Pilote, jshort WaitTime)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < MAX_CONNECTIONS; i++) {
        if (!connections[i].used) {
            memset(&connections[i], 0, sizeof(XwayConnection));
            connections[i].used = 1;
            connections[i].driver = Pilote;
            connections[i].socket = -1;
            connections[i].fd = -1;
            connections[i].timeout = DEFAULT_TIMEOUT;
            pthread_mutex_unlock(&lock);
            return i;
        }
    }
    pthread_mutex_unlock(&lock);
    setNetError(env, self, "ENOMEM: no free connection");
    return NOK;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetClose
  (JNIEnv *env, jobject self, jint Handle)
{
    XwayConnection *c;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL) {
        closeLink(c);
        c->used = 0;
    }
    pthread_mutex_unlock(&lock);
    return c != NULL ? OK : NOK;
}

static int copyAddress(JNIEnv *env, jobject self, XwayConnection *c, jintArray DestinationAddr)
{
    jint a[6];
    int n = (*env)->GetArrayLength(env, DestinationAddr), i;
    if (n < 3 || n > 6) {
        setNetError(env, self, "EBADADDRESS: 3 to 6 levels");
        return NOK;
    }
    (*env)->GetIntArrayRegion(env, DestinationAddr, 0, n, a);
    for (i = 0; i < 6; i++)
        c->dest[i] = i < n ? a[i] : 0;
    return OK;
}

JNIEXPORT jshort JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetAttach
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jshort Timer1, jshort Timer2,
   jshort SourceAddr, jintArray DestinationAddr, jint ProtocolId)
{
    XwayConnection *c;
    jshort s = -1;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL && ProtocolId != S7_PROTOCOL)
        setNetError(env, self, "ENOTSUP: MPS not offered");
    else if (c != NULL && copyAddress(env, self, c, DestinationAddr) == OK) {
        c->socket = Socket >= 0 ? Socket : FIRST_SOCKET;
        c->timeout = Timer1 > 0 ? Timer1 : DEFAULT_TIMEOUT;
        s = (jshort) c->socket;
    }
    pthread_mutex_unlock(&lock);
    return s;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetDetach
  (JNIEnv *env, jobject self, jint Handle, jshort Socket)
{
    XwayConnection *c;
    int r = NOK;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL && c->socket >= 0 && c->socket == Socket) {
        c->socket = -1;
        closeLink(c);
        r = OK;
    } else if (c != NULL) {
        setNetError(env, self, "ENOSOCKET: socket not attached");
    }
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetNewDstAddr
  (JNIEnv *env, jobject self, jint Handle, jintArray DestinationAddr)
{
    XwayConnection *c;
    int r = NOK;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL)
        r = copyAddress(env, self, c, DestinationAddr);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetGetLocalInfo
  (JNIEnv *env, jobject self, jint Handle)
{
    char info[160];
    XwayConnection *c;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c == NULL)
        snprintf(info, sizeof(info), "GetLocalInfo : net_localinfo() access error");
    else
        snprintf(info, sizeof(info), "XwayJava stand-in, driver %d, local station %d.%d, PLC on %s:%d",
                 c->driver, c->dest[0], LOCAL_STATION, XWAYTCP_HOST, XWAYTCP_PORT);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, info);
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetSnd
  (JNIEnv *env, jobject self, jint Handle, jshort MsgLen, jbyteArray OutputMsg)
{
    XwayConnection *c;
    int r = NOK;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL)
        r = sendFrame(env, self, c, OutputMsg, MsgLen);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetSndRcv
  (JNIEnv *env, jobject self, jint Handle, jshort OutputLen, jbyteArray OutputMsg, jbyteArray InputMsg)
{
    XwayConnection *c;
    int r = NOK;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL && sendFrame(env, self, c, OutputMsg, OutputLen) != NOK) {
        r = receiveFrame(env, self, c, InputMsg, c->timeout);
        if (r == 0) {
            closeLink(c);               /* a late answer must not be taken for the next one */
            setNetError(env, self, "ETIMEDOUT: no answer from the PLC");
            r = NOK;
        }
    }
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetQuery
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jbyteArray InputMsg)
{
    XwayConnection *c;
    int r = NOK;
    pthread_mutex_lock(&lock);
    c = getConnection(env, self, Handle);
    if (c != NULL && c->fd < 0)
        r = 0;
    else if (c != NULL) {
        r = receiveFrame(env, self, c, InputMsg, 0);
        if (r > 0)
            r = OK;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

static jint mpsNotOffered(JNIEnv *env, jobject self)
{
    setNetError(env, self, "ENOTSUP: MPS not offered");
    return NOK;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetMpsReadLoc
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jbyteArray InputMsg)
{
    return mpsNotOffered(env, self);
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetMpsReadFar
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jbyteArray InputMsg)
{
    return mpsNotOffered(env, self);
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetMpsWriteLoc
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jshort OutputLen, jbyteArray OutputMsg)
{
    return mpsNotOffered(env, self);
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_sdkxway_JNIAccess_XwayAccess_NNetMpsWriteFar
  (JNIEnv *env, jobject self, jint Handle, jshort Socket, jshort OutputLen, jbyteArray OutputMsg)
{
    return mpsNotOffered(env, self);
}
