/*
 * JNIReqOpt: the Modbus request optimiser behind
 * com.prinofen.util.control.modbus.Modbus (native methods GetReadModbusOptMsg
 * and GetNextModbusRequest, called by Modbus.getOptimizedMessages).
 *
 * GetReadModbusOptMsg groups the controls described by the p* arrays into as
 * few read requests as iMaxNumberRegs / iMaxNumberCoils allow, keeps them for
 * the calling thread and returns their number. For each request r it leaves
 * in pAddr[r] the number of items of the request (OptimizedMessage.nbElts)
 * and in pQty[r] its number of read operations (always 1).
 *
 * Each following GetNextModbusRequest writes the next request into the
 * message buffer, at iOffRequest: one leading byte (the unit, dropped by
 * Modbus.java) then the Modbus PDU, and returns the length written. For each
 * item of the request it fills:
 *   CtrlId       index of the control in the controls array
 *   OffsetData   offset of the item's data in the answer as Modbus.updateValues
 *                sees it: bytes from the first register (registers), bits
 *                from the first bit (coils, inputs), 0 for an IEC variable
 *   SizeData     size of the item's data: bytes (registers, IEC variable),
 *                bits (coils, inputs)
 *   OffsetItem   index of the item's first element in the control's value,
 *                when an array is split over several requests
 *   OffsetStatus 0: Modbus answers carry no status per item
 *
 * Ranges (AddressModbus.idRefType): 0 coils (function 01), 1 discrete inputs
 * (02), 3 input registers (04), 4 holding registers (03), each read from
 * offset - 1; 2 an IEC variable, one request each (function 2A, sub-function
 * 05, laid out as the write Modbus.getMessage builds). Other ranges are left
 * out. MaxBufferSize, pType, pOffset of located addresses, IfIecAdress,
 * NotS1000DEV and Concept25 do not change the requests.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define FC_READ_COILS           0x01
#define FC_READ_INPUTS          0x02
#define FC_READ_HOLDING_REGS    0x03
#define FC_READ_INPUT_REGS      0x04
#define FC_IEC_OPEN             0x2A
#define IEC_READ_VAR_PROG       0x05
#define IEC_APPL_NAME_MIN       9

/* one part of a control: the whole control, or a slice of a split array */
typedef struct {
    int ctrl;       /* index of the control */
    int order;      /* request order of its range */
    int range;
    int first;      /* first bit / register (0-based) or IEC symbol */
    int units;      /* bits / registers */
    int elem;       /* first element */
    int nelem;      /* number of elements */
    int elemSize;   /* SizeData of one element */
    int qty;        /* IEC: quantity */
    int typeSize;   /* IEC: bytes of one element */
    int offset;     /* IEC: offset in the symbol */
} Part;

typedef struct {
    int range;
    int first;      /* first bit / register */
    int units;      /* bits / registers read */
    int part0;      /* index of its first part */
    int nparts;
} Request;

typedef struct {
    Part *parts;
    int nparts;
    int maxparts;
    Request *reqs;
    int nreqs;
    int maxreqs;
    int next;       /* next request for GetNextModbusRequest */
    int offRequest; /* where GetNextModbusRequest writes in the message */
    unsigned char applName[64];
    int applLen;
    int time;
    int date;
} OptState;

static pthread_key_t stateKey;
static pthread_once_t stateOnce = PTHREAD_ONCE_INIT;

static void freeState(void *p)
{
    OptState *st = (OptState *) p;
    free(st->parts);
    free(st->reqs);
    free(st);
}

static void makeKey(void)
{
    pthread_key_create(&stateKey, freeState);
}

/* the optimiser keeps its requests per thread: Modbus.getOptimizedMessages
 * asks for them right after building them, in the same thread */
static OptState *getState(void)
{
    OptState *st;
    pthread_once(&stateOnce, makeKey);
    st = (OptState *) pthread_getspecific(stateKey);
    if (st == NULL) {
        st = (OptState *) calloc(1, sizeof(OptState));
        if (st != NULL)
            pthread_setspecific(stateKey, st);
    }
    return st;
}

static Part *newPart(OptState *st)
{
    if (st->nparts == st->maxparts) {
        int n = st->maxparts ? st->maxparts * 2 : 256;
        Part *p = (Part *) realloc(st->parts, n * sizeof(Part));
        if (p == NULL)
            return NULL;
        st->parts = p;
        st->maxparts = n;
    }
    memset(&st->parts[st->nparts], 0, sizeof(Part));
    return &st->parts[st->nparts++];
}

static Request *newRequest(OptState *st)
{
    if (st->nreqs == st->maxreqs) {
        int n = st->maxreqs ? st->maxreqs * 2 : 64;
        Request *r = (Request *) realloc(st->reqs, n * sizeof(Request));
        if (r == NULL)
            return NULL;
        st->reqs = r;
        st->maxreqs = n;
    }
    memset(&st->reqs[st->nreqs], 0, sizeof(Request));
    return &st->reqs[st->nreqs++];
}

static int rangeOrder(int range)
{
    switch (range) {
        case 0: return 0;
        case 1: return 1;
        case 3: return 2;
        case 4: return 3;
        case 2: return 4;
        default: return -1;
    }
}

static int compareParts(const void *a, const void *b)
{
    const Part *pa = (const Part *) a;
    const Part *pb = (const Part *) b;
    if (pa->order != pb->order)
        return pa->order - pb->order;
    if (pa->order == 4)
        return pa->ctrl - pb->ctrl;
    if (pa->first != pb->first)
        return pa->first - pb->first;
    if (pa->ctrl != pb->ctrl)
        return pa->ctrl - pb->ctrl;
    return pa->elem - pb->elem;
}

/* bits or registers taken by n elements, from the first unit */
static int unitsOf(int nelem, int num, int den)
{
    return (nelem * num + den - 1) / den;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_modbus_Modbus_GetReadModbusOptMsg
  (JNIEnv *env, jobject self, jint MaxBufferSize, jint iOffRequest, jint iMaxNumberRegs,
   jint iMaxNumberCoils, jint IfIecAdress, jint NotS1000DEV, jint Concept25, jint iTime,
   jint iDate, jbyteArray bValApplName, jint nbItem, jintArray pType, jintArray pAddr,
   jintArray pRangeId, jintArray pTypeSize, jintArray pOffset, jshortArray pQty)
{
    OptState *st = getState();
    jint *addr, *range, *typeSize, *offset;
    jshort *qty;
    int i, r, nOut;

    if (st == NULL)
        return 0;
    st->nparts = 0;
    st->nreqs = 0;
    st->next = 0;
    st->offRequest = iOffRequest;
    st->time = iTime;
    st->date = iDate;
    st->applLen = 0;
    if (bValApplName != NULL) {
        int len = (*env)->GetArrayLength(env, bValApplName);
        jbyte *name = (*env)->GetByteArrayElements(env, bValApplName, NULL);
        /* the name up to its terminating 0 */
        while (st->applLen < len && st->applLen < (int) sizeof(st->applName) - 1
               && name[st->applLen] != 0) {
            st->applName[st->applLen] = (unsigned char) name[st->applLen];
            st->applLen++;
        }
        (*env)->ReleaseByteArrayElements(env, bValApplName, name, JNI_ABORT);
    }
    if (nbItem > (*env)->GetArrayLength(env, pAddr))
        nbItem = (*env)->GetArrayLength(env, pAddr);

    addr = (*env)->GetIntArrayElements(env, pAddr, NULL);
    range = (*env)->GetIntArrayElements(env, pRangeId, NULL);
    typeSize = (*env)->GetIntArrayElements(env, pTypeSize, NULL);
    offset = (*env)->GetIntArrayElements(env, pOffset, NULL);
    qty = (*env)->GetShortArrayElements(env, pQty, NULL);

    /* parts: each control, arrays larger than one request cut in slices */
    for (i = 0; i < nbItem; i++) {
        int order = rangeOrder(range[i]);
        int n = qty[i];
        int num = 1, den = 1, elemSize = 1, max, maxElems, e;
        if (order < 0)
            continue;
        if (range[i] == 2) {
            Part *p = newPart(st);
            if (p == NULL)
                break;
            p->ctrl = i;
            p->order = order;
            p->range = 2;
            p->first = addr[i];
            p->offset = offset[i];
            p->qty = n;
            p->typeSize = typeSize[i];
            p->nelem = n;
            p->elemSize = typeSize[i];
            continue;
        }
        if (range[i] == 0 || range[i] == 1) {
            max = iMaxNumberCoils;
        } else {
            max = iMaxNumberRegs;
            switch (typeSize[i]) {
                case 4: num = 2; elemSize = 4; break;
                case 1: den = 2; elemSize = 2; break;
                default: elemSize = 2; break;
            }
        }
        if (max < num)
            max = num;
        maxElems = max * den / num;
        for (e = 0; e < n; e += maxElems) {
            Part *p = newPart(st);
            if (p == NULL)
                break;
            p->ctrl = i;
            p->order = order;
            p->range = range[i];
            p->elem = e;
            p->nelem = (n - e < maxElems) ? n - e : maxElems;
            p->first = addr[i] - 1 + e * num / den;
            p->units = unitsOf(p->nelem, num, den);
            p->elemSize = elemSize;
        }
    }

    (*env)->ReleaseIntArrayElements(env, pRangeId, range, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pTypeSize, typeSize, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pOffset, offset, JNI_ABORT);

    /* requests: parts in address order, a request takes the next part while
     * its span stays within the limit of its range */
    qsort(st->parts, st->nparts, sizeof(Part), compareParts);
    for (i = 0; i < st->nparts; i++) {
        Part *p = &st->parts[i];
        Request *q = st->nreqs > 0 ? &st->reqs[st->nreqs - 1] : NULL;
        int max = (p->range == 0 || p->range == 1) ? iMaxNumberCoils : iMaxNumberRegs;
        if (q != NULL && p->range != 2 && q->range == p->range
            && p->first + p->units - q->first <= max) {
            if (p->first + p->units > q->first + q->units)
                q->units = p->first + p->units - q->first;
            q->nparts++;
            continue;
        }
        q = newRequest(st);
        if (q == NULL)
            break;
        q->range = p->range;
        q->first = p->first;
        q->units = p->units;
        q->part0 = i;
        q->nparts = 1;
    }

    nOut = st->nreqs;
    if (nOut > (*env)->GetArrayLength(env, pQty))
        nOut = (*env)->GetArrayLength(env, pQty);
    if (nOut > (*env)->GetArrayLength(env, pAddr))
        nOut = (*env)->GetArrayLength(env, pAddr);
    for (r = 0; r < nOut; r++) {
        addr[r] = st->reqs[r].nparts;
        qty[r] = 1;
    }
    st->nreqs = nOut;
    (*env)->ReleaseIntArrayElements(env, pAddr, addr, 0);
    (*env)->ReleaseShortArrayElements(env, pQty, qty, 0);
    return nOut;
}

static int writeIecRequest(OptState *st, Part *p, unsigned char *b, int room)
{
    int i = 0, k, a;
    if (room < 3 + IEC_APPL_NAME_MIN + st->applLen + 14)
        return -1;
    b[i++] = FC_IEC_OPEN;
    b[i++] = 0;                         /* byte count, set below */
    b[i++] = IEC_READ_VAR_PROG;
    for (k = 0; k < st->applLen; k++)
        b[i++] = st->applName[k];
    for (; k < IEC_APPL_NAME_MIN; k++)
        b[i++] = 0;
    if (st->applLen >= IEC_APPL_NAME_MIN)
        b[i++] = 0;
    for (k = 0; k < 4; k++)
        b[i++] = (unsigned char) (st->time >> (8 * k));
    b[i++] = (unsigned char) st->date;
    b[i++] = (unsigned char) (st->date >> 8);
    b[i++] = (unsigned char) p->qty;
    b[i++] = (unsigned char) (p->qty >> 8);
    b[i++] = (unsigned char) p->typeSize;
    b[i++] = 0;                         /* INDEX64 byte, always 0 */
    a = p->first + p->offset;
    for (k = 0; k < 4; k++)
        b[i++] = (unsigned char) (a >> (8 * k));
    b[1] = (unsigned char) (i - 2);
    return i;
}

JNIEXPORT jint JNICALL Java_com_prinofen_util_control_modbus_Modbus_GetNextModbusRequest
  (JNIEnv *env, jobject self, jbyteArray byArMessage, jshortArray CtrlId,
   jshortArray OffsetData, jshortArray SizeData, jshortArray OffsetItem, jshortArray OffsetStatus)
{
    OptState *st = getState();
    Request *q;
    unsigned char frame[256];
    jshort *ctrlId, *offData, *sizeData, *offItem, *offStatus;
    int len = 0, room, i, n;

    if (st == NULL || st->next >= st->nreqs)
        return 0;
    q = &st->reqs[st->next++];

    /* one leading byte (the unit), then the PDU */
    frame[len++] = 0;
    if (q->range == 2) {
        n = writeIecRequest(st, &st->parts[q->part0], frame + len, sizeof(frame) - len);
        if (n < 0)
            return 0;
        len += n;
    } else {
        switch (q->range) {
            case 0: frame[len++] = FC_READ_COILS; break;
            case 1: frame[len++] = FC_READ_INPUTS; break;
            case 3: frame[len++] = FC_READ_INPUT_REGS; break;
            default: frame[len++] = FC_READ_HOLDING_REGS; break;
        }
        frame[len++] = (unsigned char) (q->first >> 8);
        frame[len++] = (unsigned char) q->first;
        frame[len++] = (unsigned char) (q->units >> 8);
        frame[len++] = (unsigned char) q->units;
    }
    room = (*env)->GetArrayLength(env, byArMessage);
    if (st->offRequest < 0 || st->offRequest + len >= room) /* Modbus.java shifts it one byte down */
        return 0;
    (*env)->SetByteArrayRegion(env, byArMessage, st->offRequest, len, (jbyte *) frame);

    n = q->nparts;
    if (n > (*env)->GetArrayLength(env, CtrlId))
        n = (*env)->GetArrayLength(env, CtrlId);
    ctrlId = (*env)->GetShortArrayElements(env, CtrlId, NULL);
    offData = (*env)->GetShortArrayElements(env, OffsetData, NULL);
    sizeData = (*env)->GetShortArrayElements(env, SizeData, NULL);
    offItem = (*env)->GetShortArrayElements(env, OffsetItem, NULL);
    offStatus = (*env)->GetShortArrayElements(env, OffsetStatus, NULL);
    for (i = 0; i < n; i++) {
        Part *p = &st->parts[q->part0 + i];
        ctrlId[i] = (jshort) p->ctrl;
        if (p->range == 2)
            offData[i] = 0;
        else if (p->range == 0 || p->range == 1)
            offData[i] = (jshort) (p->first - q->first);
        else
            offData[i] = (jshort) (2 * (p->first - q->first));
        sizeData[i] = (jshort) (p->nelem * p->elemSize);
        offItem[i] = (jshort) p->elem;
        offStatus[i] = 0;
    }
    (*env)->ReleaseShortArrayElements(env, CtrlId, ctrlId, 0);
    (*env)->ReleaseShortArrayElements(env, OffsetData, offData, 0);
    (*env)->ReleaseShortArrayElements(env, SizeData, sizeData, 0);
    (*env)->ReleaseShortArrayElements(env, OffsetItem, offItem, 0);
    (*env)->ReleaseShortArrayElements(env, OffsetStatus, offStatus, 0);
    return st->offRequest + len;
}
