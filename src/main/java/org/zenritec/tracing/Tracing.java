/*
 * Static helpers over SkyWalking's OpenTracing tracer. They cover creating, finishing, erroring
 * and looking up spans, and building a thread pool that carries trace context into its tasks.
 * errorSpan logs an error event whose stack text comes from the nested ThrowableTransformer,
 * capped near 4000 characters. A null exception is replaced by the NON_EXIST_EXCEPTION sentinel.
 */
package org.zenritec.tracing;

import io.opentracing.ActiveSpan;
import io.opentracing.Span;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.apache.skywalking.apm.toolkit.opentracing.SkywalkingTracer;
import org.apache.skywalking.apm.toolkit.trace.CallableWrapper;
import org.apache.skywalking.apm.toolkit.trace.RunnableWrapper;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.concurrent.ListenableFuture;
import org.zenritec.sdk.toolkit.util.SystemClock;
import org.zenritec.sdk.toolkit.util.collection.CollUtil;

/**
 * Tracing相关API。 <br/>
 * 为了简化API使用, 故对{@code io.opentracing.Tracer}中一些常用的功能进行了一层包装。
 *
 */
public abstract class Tracing {

    private Tracing() {
    }

    // region Function

    /**
     * 新建一个span并在其中执行跟踪的方法, 执行结束后(包括异常时)结束该span.
     *
     * @param operationName span名称
     * @param consumer      跟踪的方法
     */
    public static void traceOperation(String operationName, Consumer<Span> consumer) {
        // The span is started manually and is not made active, which is why it must be closed in
        // finally.
        Span span = newSpan(operationName);
        try {
            // If the consumer throws, the span is still finished and the exception still
            // propagates to the caller.
            consumer.accept(span);
        } finally {
            finishSpan(span);
        }
    }

    /**
     * 获取当前正在处理的Trace. 如果找不到, 则抛出异常
     */
    public static ActiveSpan activeSpan() {
        // A fresh tracer is built on each call; the span it returns reflects the calling thread's
        // current SkyWalking context.
        final ActiveSpan activeSpan = new SkywalkingTracer().activeSpan();
        if (activeSpan == null) {
            throw new IllegalStateException("ActiveSpan不可为空。请假查是否开启了span（或者是否使用了@Monitor）");
        }
        return activeSpan;
    }

    /**
     * 创建Trace
     */
    public static Span newSpan(String operationName) {
        // startManual leaves the caller responsible for finishing the span, e.g. through
        // finishSpan.
        return new SkywalkingTracer().buildSpan(operationName).startManual();
    }

    /**
     * 结束Trace
     */
    public static void finishSpan(Span span) {
        if (span != null) {
            span.finish();
        }
    }

    /**
     * trace错误。
     *
     * @param span span
     * @param e    异常
     */
    public static void errorSpan(Span span, Throwable e) {
        if (span != null) {
            if (e == null) {
                // The sentinel makes the logged event read "Exception is null" instead of failing
                // on a null exception.
                e = NON_EXIST_EXCEPTION;
            }
            Map<String, Object> map = CollUtil.map();
            map.put("event", "error");
            map.put("error.kind", e.getClass().getName());
            map.put("message", e.getMessage());
            // The identity check skips the stack for the sentinel. Otherwise the rendered cause
            // chain is cut off once it passes 4000 characters.
            map.put("stack", e == NON_EXIST_EXCEPTION ? "" : ThrowableTransformer.INSTANCE
                .convert2String(e, 4000));
            // The event time comes from SystemClock, not from span timing.
            map.put("time", SystemClock.nowTimeMillis());
            span.log(map);
        }
    }

    private static final class NonExistException extends RuntimeException {

        /**
         * Only the shared sentinel instance below is created from this class.
         */
        private static final long serialVersionUID = 8148930569689988073L;

        @Override
        public String getMessage() {
            return "Exception is null";
        }

    }

    private enum ThrowableTransformer {
        INSTANCE;

        /**
         * Platform line separator, so the stack text's line breaks follow the host OS.
         */
        private static final String LINE_SEPARATOR = System.getProperty("line.separator");

        /**
         * Walks the cause chain, writing each throwable's toString line and then its frames as "at
         * ..." lines. The length check runs only after each frame is appended, so the result can
         * go past maxLength by one frame line. Example: at length 3990, a 60-character frame
         * brings it to 4050, and the walk stops there.
         */
        public String convert2String(Throwable throwable, final int maxLength) {
            final StringBuilder stackMessage = new StringBuilder();

            Throwable causeException = throwable;
            while (causeException != null) {
                stackMessage.append(printExceptionInfo(causeException));

                boolean overMaxLength = printStackElement(causeException.getStackTrace(),
                    new AppendListener() {
                        @Override
                        public void append(String value) {
                            stackMessage.append(value);
                        }

                        @Override
                        public boolean overMaxLength() {
                            // Reads the live builder length, so the limit counts the text from
                            // every earlier cause as well.
                            return stackMessage.length() > maxLength;
                        }
                    });

                if (overMaxLength) {
                    break;
                }
                // A throwable with no frames never trips the limit, so the loop moves on to its
                // cause.
                causeException = causeException.getCause();
            }
            return stackMessage.toString();
        }

        private String printExceptionInfo(Throwable causeException) {
            return causeException.toString() + LINE_SEPARATOR;
        }

        private boolean printStackElement(StackTraceElement[] stackTrace, AppendListener printListener) {
            for (StackTraceElement traceElement : stackTrace) {
                printListener.append("at " + traceElement + LINE_SEPARATOR);
                if (printListener.overMaxLength()) {
                    return true;
                }
            }
            return false;
        }

        private interface AppendListener {
            void append(String value);

            boolean overMaxLength();
        }
    }
    // endregion

    public static final NonExistException NON_EXIST_EXCEPTION = new NonExistException();

    /**
     * Returns a Spring executor whose submit, submitListenable and execute overloads wrap each
     * task in SkyWalking's RunnableWrapper or CallableWrapper. These wrappers carry the submitting
     * thread's trace context into the pool thread. The pool still has to be configured and
     * initialized by the caller.
     */
    public static ThreadPoolTaskExecutor taskExecutorWithTID() {
        return new ThreadPoolTaskExecutor() {

            private static final long serialVersionUID = -1889702732462938736L;

            @Override
            public Future<?> submit(Runnable task) {
                return super.submit(RunnableWrapper.of(task));
            }

            @Override
            public <T> Future<T> submit(Callable<T> task) {
                return super.submit(new CallableWrapper<>(task));
            }

            @Override
            public ListenableFuture<?> submitListenable(Runnable task) {
                return super.submitListenable(RunnableWrapper.of(task));
            }

            @Override
            public <T> ListenableFuture<T> submitListenable(Callable<T> task) {
                return super.submitListenable(new CallableWrapper<>(task));
            }

            @Override
            public void execute(Runnable task) {
                super.execute(RunnableWrapper.of(task));
            }

            @Override
            public void execute(Runnable task, long startTimeout) {
                super.execute(RunnableWrapper.of(task), startTimeout);
            }
        };
    }

}
