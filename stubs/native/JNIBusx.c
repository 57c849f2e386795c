/*
 * Stand-in for the bus card library "JNIBusx" (BusX bus card) behind
 * com.prinofen.util.control.BusX / BusXSync. No such card exists on this
 * machine; written from this project's callers (BusX.java): the native
 * methods BusX declares.
 *
 * There is one card (devno is not looked at) and one link: BusxConnect(devno,
 * host) opens it (0: done, -1: the PLC is not reachable) towards station
 * <host> of the bus (network 0; BusX asks for 254, the local station, when
 * its address is "localhost"); BusX keeps 0 as its handle. Each frame
 * BusxSend gets goes to the PLC stand-in on 127.0.0.1:502 as XWAY over TCP
 * (see xwaytcp.h), from station 63 to that station, and BusxQuery puts the
 * PLC's answer in the data buffer: 1 when an answer came within <timeout>
 * seconds (0: only one already there), 0 when none came, -1 when the link
 * failed or the answer was a negative network acknowledgement.
 * repClientServer (request/answer channel of the card) does not change the
 * exchange.
 */
#include <jni.h>
#include <pthread.h>
#include "xwaytcp.h"

#define LOCAL_STATION       63

static int busFd = -1;
static int busStation = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void closeLink(void)
{
    if (busFd >= 0)
        close(busFd);
    busFd = -1;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_BusX_BusxConnect
  (JNIEnv *env, jobject self, jshort devno, jshort host)
{
    int r;
    pthread_mutex_lock(&lock);
    closeLink();
    busStation = host;
    busFd = xwaytcp_connect();
    r = busFd >= 0 ? 0 : -1;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_BusX_BusxDisconnect
  (JNIEnv *env, jobject self, jlong handle)
{
    pthread_mutex_lock(&lock);
    closeLink();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_BusX_BusxSend
  (JNIEnv *env, jobject self, jlong handle, jboolean repClientServer, jbyteArray data, jint datalen)
{
    unsigned char hdr[XWAYTCP_HDRSIZE];
    unsigned char frame[XWAYTCP_MAXFRAME];
    int r = -1, tries;
    if (datalen < 0 || datalen > XWAYTCP_MAXFRAME || datalen > (*env)->GetArrayLength(env, data))
        return -1;
    (*env)->GetByteArrayRegion(env, data, 0, datalen, (jbyte *) frame);
    pthread_mutex_lock(&lock);
    xwaytcp_header(hdr, LOCAL_STATION, 0, 0, busStation, 0, 0);
    for (tries = 0; tries < 2 && r < 0; tries++) {
        if (busFd < 0)
            busFd = xwaytcp_connect();
        if (busFd < 0)
            break;
        r = xwaytcp_send(busFd, hdr, frame, datalen);
        if (r < 0)
            closeLink();
    }
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_BusX_BusxQuery
  (JNIEnv *env, jobject self, jlong handle, jboolean repClientServer, jbyteArray data,
   jint datalen, jint timeout)
{
    unsigned char frame[XWAYTCP_MAXFRAME];
    int room = (*env)->GetArrayLength(env, data), n;
    if (datalen < room)
        room = datalen;
    if (room > XWAYTCP_MAXFRAME)
        room = XWAYTCP_MAXFRAME;
    pthread_mutex_lock(&lock);
    n = xwaytcp_receive(busFd, frame, room, timeout > 0 ? timeout * 1000 : 0);
    if (n == XWAYTCP_ERROR)
        closeLink();
    pthread_mutex_unlock(&lock);
    if (n == XWAYTCP_TIMEOUT)
        return 0;
    if (n < 0)
        return -1;
    (*env)->SetByteArrayRegion(env, data, 0, n, (jbyte *) frame);
    return 1;
}
