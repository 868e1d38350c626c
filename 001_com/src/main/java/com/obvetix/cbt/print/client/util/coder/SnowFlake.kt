/*
 * Builds unique 64-bit numeric ids from the current millisecond, a datacenter id, a machine id and
 * a per-millisecond counter. Both nextId overloads share the same sequence and lastStmp state and
 * lock on the same instance, so their ids never collide within one generator.
 */
package com.obvetix.cbt.print.client.util.coder

class SnowFlake(datacenterId: Long, machineId: Long) {
    private val datacenterId: Long //数据中心
    private val machineId: Long //机器标识
    private var sequence = 0L //序列号
    private var lastStmp = -1L //上一次时间戳

    init {

        // Each id must fit its 5-bit field, so valid values run 0..31; anything outside throws
        // IllegalArgumentException.
        require(!(datacenterId > MAX_DATACENTER_NUM || datacenterId < 0)) { "datacenterId can't be greater than MAX_DATACENTER_NUM or less than 0" }
        require(!(machineId > MAX_MACHINE_NUM || machineId < 0)) { "machineId can't be greater than MAX_MACHINE_NUM or less than 0" }

        this.machineId = machineId
        this.datacenterId = datacenterId
    }

    @Synchronized
    fun nextId(): Long {
        var currStmp = currentTimeMillis

        // Going backwards could repeat an earlier timestamp and sequence, so the call fails
        // instead.
        if (currStmp < lastStmp) {
            throw RuntimeException("Clock moved backwards.  Refusing to generate id")
        }

        if (currStmp == lastStmp) {
            //相同毫秒内，序列号自增
            sequence = sequence + 1 and MAX_SEQUENCE
            //同一毫秒的序列数已经达到最大
            if (sequence == 0L) {
                // After 4096 ids in one millisecond the counter wrapped, so this spins until the
                // next millisecond and reuses sequence 0 there.
                currStmp = nextMill
            }
        } else {
            //不同毫秒内，序列号置为0
            sequence = 0L
        }

        lastStmp = currStmp

        // Fields are packed as elapsed millis above bit 22, datacenter at 17, machine at 12 and
        // sequence below. For example, elapsed 1, datacenter 1, machine 2 and sequence 3 give
        // 4194304 + 131072 + 8192 + 3 = 4333571.
        return (currStmp - START_STAMP shl TIMESTAMP_LEFT.toInt()) //时间戳部分
                .or(datacenterId shl DATACENTER_LEFT.toInt()) //数据中心部分
                .or(machineId shl MACHINE_LEFT.toInt()) //机器标识部分
                .or(sequence) //序列号部分
    }

    /**
     * This overload runs the same steps as nextId() and returns the decimal id with a
     * one-character prefix.
     */
    @Synchronized
    fun nextId(preview: Boolean): String {
        var currStmp = currentTimeMillis

        if (currStmp < lastStmp) {
            throw RuntimeException("Clock moved backwards.  Refusing to generate id")
        }

        if (currStmp == lastStmp) {
            //相同毫秒内，序列号自增
            sequence = sequence + 1 and MAX_SEQUENCE
            //同一毫秒的序列数已经达到最大
            if (sequence == 0L) {
                currStmp = nextMill
            }
        } else {
            //不同毫秒内，序列号置为0
            sequence = 0L
        }

        lastStmp = currStmp

        val id = ((currStmp - START_STAMP shl TIMESTAMP_LEFT.toInt()) //时间戳部分
                .or(datacenterId shl DATACENTER_LEFT.toInt()) //数据中心部分
                .or(machineId shl MACHINE_LEFT.toInt()) //机器标识部分
                .or(sequence)) //序列号部分
                .toString()

        // For example, preview = true and id 4333571 give "54333571"; false gives "94333571".
        return (if (preview)
            PREVIEW_FLAG
        else
            PRINT_FLAG) + id
    }

    /**
     * This busy-waits and returns the first reading strictly after lastStmp.
     */
    private val nextMill: Long
        private get() {
            var mill = currentTimeMillis
            while (mill <= lastStmp) {
                mill = currentTimeMillis
            }
            return mill
        }

    private val currentTimeMillis: Long
        private get() = System.currentTimeMillis()

    companion object {
        private const val START_STAMP = 1609459200000

        private const val SEQUENCE_BIT: Long = 12 //序列号占用的位数
        private const val MACHINE_BIT: Long = 5 //机器标识占用的位数
        private const val DATACENTER_BIT: Long = 5 //数据中心占用的位数

        //每一部分的最大值
        private const val MAX_DATACENTER_NUM = -1L xor (-1L shl DATACENTER_BIT.toInt())
        private const val MAX_MACHINE_NUM = -1L xor (-1L shl MACHINE_BIT.toInt())
        private const val MAX_SEQUENCE = -1L xor (-1L shl SEQUENCE_BIT.toInt())

        //每一部分向左的位移
        private const val MACHINE_LEFT = SEQUENCE_BIT
        private const val DATACENTER_LEFT = SEQUENCE_BIT + MACHINE_BIT
        private const val TIMESTAMP_LEFT = DATACENTER_LEFT + DATACENTER_BIT


        //标记-预览
        val PREVIEW_FLAG = "5"

        //标记-打印
        val PRINT_FLAG = "9"
    }
}
